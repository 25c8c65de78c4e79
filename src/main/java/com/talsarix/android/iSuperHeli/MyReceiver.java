/*
 * Reacts to Bluetooth ACL broadcasts. A disconnect clears BluetoothChat.bondedConnect. A connect
 * opens ConnectLabel unless it is already active, then posts an EnableFlagRunnable to run 16500 ms
 * later.
 */
package com.talsarix.android.iSuperHeli;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("MyReceiver", intent.getAction());

		if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
			BluetoothChat.bondedConnect = false;

		if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED))
		{
			if (!ConnectLabel.active)
			{
				// Uses the static BluetoothChat.instance as the context, so that instance must
				// already be set when a connect broadcast arrives.
				intent = new Intent(BluetoothChat.instance, ConnectLabel.class);
				BluetoothChat.instance.startActivity(intent);
			}
			
			// new Handler() binds to the looper of the thread running onReceive, which is the main
			// thread for a receiver registered in the usual way.
			new Handler().postDelayed(new EnableFlagRunnable(this), 16500);
		}
	}
}
