package com.talsarix.android.iSuperHeli;

import android.os.Message;

import java.util.TimerTask;

/**
 * Alternates messages 6 and 7 on each run, with spareCounter toggling between 0 and 1. At the 1000
 * ms period, each state lasts one second.
 */
final class BlinkTask extends TimerTask {
  
  final SaveNameConfirmListener saveListener;

  BlinkTask(SaveNameConfirmListener saveNameConfirmListener) {
    saveListener = saveNameConfirmListener;
  }

  @Override
  public final void run() {
    if (saveListener.recordListener.chat.spareCounter == 0) {
      Message message = new Message();
      message.what = 6;
      BluetoothChat.currentHandler.sendMessage(message);
      saveListener.recordListener.chat.spareCounter = 1;
    } else {
      Message message = new Message();
      message.what = 7;
      BluetoothChat.currentHandler.sendMessage(message);
      saveListener.recordListener.chat.spareCounter = 0;
    }  
  }

}
