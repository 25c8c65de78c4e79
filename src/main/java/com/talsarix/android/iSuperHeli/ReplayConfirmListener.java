/*
 * When a replay is confirmed, it shows a non-cancelable spinner whose stop button belongs to
 * ReplayStopListener. If connected, it loads the named replay from the database, expands it into
 * BluetoothChat.recordList and starts playback through the shared replaying flag. If the load
 * yields nothing, the spinner is dismissed.
 */
package com.talsarix.android.iSuperHeli;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

final class ReplayConfirmListener implements DialogInterface.OnClickListener {

    final ReplayItemClickListener parent;
    /**
     * The name of the replay to load, taken from the clicked list item.
     */
    private final String replayName;

    ReplayConfirmListener(ReplayItemClickListener parent, String replayName) {
        this.parent = parent;
        this.replayName = replayName;
    }

    /**
     * 确认重播
     */
    public final void onClick( DialogInterface dialog, int which ) {

        // 显示重播提示窗
        ReplayList.progressDialog = new ProgressDialog( this.parent.list );
        ReplayList.progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        ReplayList.progressDialog.setTitle( this.parent.list.getResources().getString( R.string.company_name ) );
        ReplayList.progressDialog.setMessage( this.parent.list.getResources().getString( R.string.is_replaying ) );
        ReplayList.progressDialog.setIcon( R.drawable.app_icon );
        ReplayList.progressDialog.setButton( "stop", new ReplayStopListener( this ) );
        ReplayList.progressDialog.setIndeterminate( false );
        // Not cancelable, so with no connection the stop button is the only way to close the
        // dialog.
        ReplayList.progressDialog.setCancelable( false );
        ReplayList.progressDialog.show();
        HeliUtils.setDialogOverlay( ReplayList.progressDialog );

        // 已连接时载入记录并开始重播
        if ( BluetoothChat.connected ) {
            ArrayList replayList = SettingsDbHelper.loadReplay(this.parent.list.database, replayName);
            // A null or empty load closes the dialog and then falls through to setProgress below.
            if ( replayList == null || replayList.size() == 0 ) {
                ReplayList.progressDialog.dismiss();
            }
            if(replayList != null && replayList.size() != 0) {
                // The new list replaces any previous recordList before it is filled.
                BluetoothChat.recordList = null;
                BluetoothChat.recordList = new ArrayList();
                // Each record is four entries: repeat count followed by three values
                for ( int i = 0; i < replayList.size(); i += 4 ) {
                    // The count is parsed again on each pass, and a count of 0 adds nothing; for
                    // example, entries [2, a, b, c] yield a, b, c, a, b, c.
                    for ( int j = 0; j < Integer.parseInt( replayList.get( i ).toString() ); j += 1 ) {
                        BluetoothChat.recordList.add( replayList.get( i + 1 ) );
                        BluetoothChat.recordList.add( replayList.get( i + 2 ) );
                        BluetoothChat.recordList.add( replayList.get( i + 3 ) );
                    }
                }
                // replayIndex 0 together with replaying = true hands recordList to the sender. The
                // return skips setProgress.
                BluetoothChat.replayIndex = 0;
                BluetoothChat.replaying = true;
                return;
            }
        }
        // Reached when not connected or when the load was empty; the spinner stays up only in the
        // first case.
        ReplayList.progressDialog.setProgress( 0 );
    }
}
