/*
 * Sets the shared BluetoothChat.bondedConnect flag to true each time it runs.
 */
package com.talsarix.android.iSuperHeli;

final class EnableFlagRunnable implements Runnable {
    final MyReceiver receiver;

    EnableFlagRunnable(MyReceiver receiver) {
        super();
        this.receiver = receiver;
    }

    public final void run() {
        BluetoothChat.bondedConnect = true;
    }
}
