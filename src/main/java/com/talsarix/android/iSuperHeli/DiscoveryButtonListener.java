package com.talsarix.android.iSuperHeli;

import android.view.View;

/**
 * 搜索新设备按钮监听
 */
final class DiscoveryButtonListener implements View.OnClickListener {
	final DeviceListActivity activity;

	DiscoveryButtonListener( DeviceListActivity activity ) {
		this.activity = activity;
	}

	public final void onClick( View view ) {
		DeviceListActivity.doDiscovery(this.activity);
		// Hidden, so the button cannot start discovery a second time.
		view.setVisibility(View.GONE);
	}
}
