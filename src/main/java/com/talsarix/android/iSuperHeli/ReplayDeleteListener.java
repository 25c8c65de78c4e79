/*
 * When a delete is confirmed, removes the named replay from the REPLAY table, from
 * ReplayList.replayNames and from its adapter, then refreshes the list and closes the dialog.
 */
package com.talsarix.android.iSuperHeli;

import android.content.DialogInterface;

final class ReplayDeleteListener implements DialogInterface.OnClickListener
{
    final ReplayItemClickListener owner;

    private final String replayName;

    ReplayDeleteListener(ReplayItemClickListener itemClickListener, String name)
    {
        owner = itemClickListener;
        replayName = name;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // name is the table's primary key, so at most one row matches.
        SettingsDbHelper.deleteReplay(owner.list.database, replayName);
        owner.list.replayNames.remove(replayName);
        owner.list.listAdapter.remove(replayName);
        owner.list.listAdapter.notifyDataSetChanged();
        owner.list.confirmDialog.dismiss();
    }
}
