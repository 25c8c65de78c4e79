/*
 * Handles the cancel button of the replay-delete confirmation. It only dismisses ReplayList's
 * confirmDialog and leaves the database and the list as they were.
 */
package com.talsarix.android.iSuperHeli;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener
{
    final ReplayItemClickListener owner;

    DeleteCancelListener(ReplayItemClickListener itemClickListener)
    {
        owner = itemClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        owner.list.confirmDialog.dismiss();
    }
}
