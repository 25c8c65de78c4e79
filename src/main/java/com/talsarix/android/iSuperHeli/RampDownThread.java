/*
 * Lowers the shared motor value on its own thread, posting a seek-bar update for each step, and
 * then shows the safety button.
 */
package com.talsarix.android.iSuperHeli;

import android.os.Message;

/**
 * 主电机降低线程
 */
final class RampDownThread extends Thread {


    final BluetoothChat chat;

    RampDownThread( BluetoothChat chat) {
        this.chat = chat;
    }

    /**
     * 主电机降低值。
     * 每次降低1，间隔50ms，直到电机值低于128或停止标志被清除后结束。
     */
    public final void run() {
        // The loop starts from the current value; from 140 it writes 140 down to 128, which is 13
        // steps over about 650 ms, and at 127 or below it makes no step.
        for ( int i = BluetoothChat.mainMotorValue; i >= 128 && BluetoothChat.stopping; i-- ) {
            BluetoothChat.mainMotorValue = i;
            // paused is cleared once the value is within 5 of 128, that is, at 132 or below.
            if ( i - 128 < 5 ) {
                BluetoothChat.paused = false;
            }
            Message message = new Message();
            message.what = StatusHandler.MSG_ACTION_SEEKBAR_MOVE;
            BluetoothChat.messageHandler.sendMessage( message );
            try {
                Thread.sleep( 50 );
            } catch ( InterruptedException e ) {
                e.printStackTrace();
            }
        }

        // Runs whether the loop reached 128 or was stopped early, so the safety button always
        // comes back.
        BluetoothChat.stopping = false;
        Message message2 = new Message();
        message2.what = StatusHandler.MSG_ACTION_SHOW_SAFEBTN;
        BluetoothChat.messageHandler.sendMessage( message2 );
    }
}
