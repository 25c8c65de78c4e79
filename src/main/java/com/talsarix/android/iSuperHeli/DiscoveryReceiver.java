/*
 * Fills the new-devices list while discovery runs and closes out the screen when discovery ends.
 * Found devices are added as a name and an address on two lines, and when discovery ends the
 * spinner stops and the title is restored.
 */
package com.talsarix.android.iSuperHeli;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 设备搜索接收处理
 */
final class DiscoveryReceiver extends BroadcastReceiver {

    final DeviceListActivity activity;

    DiscoveryReceiver( DeviceListActivity activity ) {
        this.activity = activity;
    }

    public final void onReceive( Context context, Intent intent ) {
        // An intent carries one action, so at most one of the two branches below runs.
        String callBackAction = intent.getAction();

        if ( BluetoothDevice.ACTION_FOUND.equals( callBackAction ) ) {
			//找到设备
            BluetoothDevice device = intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
            // Only unpaired devices are listed. The address must stay last, because
            // DeviceSelectListener takes the final 17 characters.
            if ( device.getBondState() != BluetoothDevice.BOND_BONDED ) {
                this.activity.newDevicesAdapter.add( device.getName() + "\n" + device.getAddress() );
            }
        }

        if ( BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals( callBackAction ) ) {
            this.activity.setProgressBarIndeterminateVisibility( false );
            this.activity.setTitle( R.string.select_device );
            // The placeholder has no newline, so DeviceSelectListener ignores taps on it.
            if ( this.activity.newDevicesAdapter.getCount() == 0 ) {
                String noneFound = this.activity.getResources().getText( R.string.none_found ).toString();
                this.activity.newDevicesAdapter.add( noneFound );
            }
        }

    }
}
