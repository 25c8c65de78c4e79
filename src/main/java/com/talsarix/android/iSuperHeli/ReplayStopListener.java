/*
 * Stops a running replay when the stop button on its progress dialog is pressed. It resets
 * BluetoothChat's replayIndex to 0, clears the replaying and paused flags, and dismisses
 * ReplayList.progressDialog.
 */
package com.talsarix.android.iSuperHeli;

import android.content.DialogInterface;

final class ReplayStopListener implements DialogInterface.OnClickListener
{
    final ReplayConfirmListener owner;

    ReplayStopListener(ReplayConfirmListener confirmListener)
    {
        owner = confirmListener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        BluetoothChat.replayIndex = 0;
        BluetoothChat.replaying = false;
        BluetoothChat.paused = false;
        ReplayList.progressDialog.dismiss();
    }
}
