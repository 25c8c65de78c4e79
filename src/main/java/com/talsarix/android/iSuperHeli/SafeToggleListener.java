/*
 * Toggles the shared stopping flag from the safe button. Turning it on starts a new RampDownThread
 * and shows the safe1 image. Turning it off only drops the thread reference and restores the safe
 * image.
 */
package com.talsarix.android.iSuperHeli;

import android.content.res.Resources;
import android.view.View;

final class SafeToggleListener implements View.OnClickListener 
{

  final BluetoothChat chat;
  
  SafeToggleListener(BluetoothChat chat) 
  {
    this.chat = chat;
  }
 
  @Override public final void onClick(View view)
  {
    if (BluetoothChat.stopping) {
      BluetoothChat.stopping = false;      
      // Nulling the reference does not stop a thread already running. It only lets a later click
      // start a fresh one.
      if (chat.disconnectThread != null) {
        chat.disconnectThread = null;
      }
      Resources resources = chat.getApplicationContext().getResources();
      chat.safeButton.setBackgroundDrawable(resources.getDrawable(R.drawable.safe));

    } else {
      BluetoothChat.stopping = true;
      if (chat.disconnectThread != null) {
        chat.disconnectThread = null;
      }
      chat.disconnectThread = new RampDownThread(chat);
      chat.disconnectThread.start();

      Resources resources = chat.getApplicationContext().getResources();
      chat.safeButton.setBackgroundDrawable(resources.getDrawable(R.drawable.safe1));

    }
  }

}
