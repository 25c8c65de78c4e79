package com.talsarix.android.iSuperHeli;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class DeviceSelectListener implements AdapterView.OnItemClickListener {
	final DeviceListActivity activity;

	DeviceSelectListener( DeviceListActivity activity ) {
		this.activity = activity;
	}

	public final void onItemClick( AdapterView parent, View view, int position, long id ) {
		// The last 17 characters of the entry are the device's MAC address
		String entry = ( (TextView) view ).getText().toString();
		// The "none paired" and "none found" messages have no address line and are no device.
		if ( entry.indexOf( '\n' ) < 0 ) {
			return;
		}
		// Discovery is stopped first because an active scan slows the connection that follows.
		this.activity.bluetoothAdapter.cancelDiscovery();
		// Entries shorter than 17 characters make substring throw.
		entry = entry.substring( entry.length() - 17 );
		Intent intent = new Intent();
		intent.putExtra( DeviceListActivity.EXTRA_DEVICE_ADDRESS, entry );
		this.activity.setResult( Activity.RESULT_OK, intent );
		this.activity.finish();
	}
}
