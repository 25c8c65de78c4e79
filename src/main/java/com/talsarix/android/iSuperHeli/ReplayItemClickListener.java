/*
 * A tap on a stored replay opens a dialog that offers Replay, Delete or Cancel for it. The item's
 * text is the replay name that the Replay and Delete listeners receive.
 */
package com.talsarix.android.iSuperHeli;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

final class ReplayItemClickListener implements AdapterView.OnItemClickListener {

    final ReplayList list;

    ReplayItemClickListener( ReplayList list ) {
        this.list = list;
    }

    /**
     * 点击重播记录播放
     *
     * @param pos 点击的记录位置
     */
    public final void onItemClick( AdapterView adapterView, View view, int pos, long id ) {
        String item = adapterView.getItemAtPosition( pos ).toString();
        // The dialog is kept in list.confirmDialog so ReplayList can reach it while it is open.
        this.list.confirmDialog = new AlertDialog.Builder( this.list ).setTitle( "Record" ).setMessage( "Do you want to replay " + item + " commands ?" ).setPositiveButton( "Replay", new ReplayConfirmListener( this, item ) ).setNegativeButton( "Delete", new ReplayDeleteListener( this, item ) ).setNeutralButton( "Cancel", new DeleteCancelListener( this ) ).create();
        this.list.confirmDialog.show();
        // Called after show, once the dialog's window exists.
        HeliUtils.setDialogOverlay( this.list.confirmDialog );
    }
}
