package com.talsarix.android.iSuperHeli;

import android.os.Message;

import java.util.TimerTask;

/**
 * Alternates messages 6 and 7 on each run, with blinkState toggling between 0 and 1. At the 1000
 * ms period, each state lasts one second.
 */
final class BlinkTask extends TimerTask {
  
  final SaveNameConfirmListener saveListener;

  BlinkTask(SaveNameConfirmListener saveNameConfirmListener) {
    saveListener = saveNameConfirmListener;
  }

  @Override
  public final void run() {
    if (saveListener.recordListener.chat.blinkState == 0) {
      Message message = new Message();
      message.what = StatusHandler.MSG_ACTION_CHANGE_RECORDBTN_LEARN;
      BluetoothChat.messageHandler.sendMessage(message);
      saveListener.recordListener.chat.blinkState = 1;
    } else {
      Message message = new Message();
      message.what = StatusHandler.MSG_ACTION_CHANGE_RECORDBTN_STOP;
      BluetoothChat.messageHandler.sendMessage(message);
      saveListener.recordListener.chat.blinkState = 0;
    }  
  }

}
