/*
 * Each run ticks the label's countdown through its handler and, once BluetoothChat.connected is
 * set, stops the label and hands over to the main activity.
 */
package com.talsarix.android.iSuperHeli;

import android.os.Message;

import java.util.TimerTask;

/**
 * BT连接超时任务
 */
final class CountdownTask extends TimerTask {

    final ConnectLabel label;

    CountdownTask( ConnectLabel label ) {
        this.label = label;
    }

    public final void run() {
        Message message = new Message();
        message.what = 1;
        this.label.handler.sendMessage( message );
        if ( BluetoothChat.connected ) {
			this.label.stopAndFinish();
			// For a repeating task cancel returns true only the first time, so cleanup and the
			// activity start happen once.
			if(this.label.mTimerTask.cancel()) {
				this.label.cleanupResources();
				this.label.mTimer.purge();
				this.label.startMainActivity();
			}
        }
    }
}
