/*
 * Clears the shared paused flag so ControlTask's next tick rewrites the channels with its
 * defaults, then re-lays out the motor views.
 */
package com.talsarix.android.iSuperHeli;

import android.view.View;

final class ResetClickListener implements android.view.View.OnClickListener {
  
  final BluetoothChat chat;

  ResetClickListener(BluetoothChat chat) {
    this.chat = chat;
  }

  @Override
  public final void onClick(View view) {
    BluetoothChat.paused = false;
    chat.layoutMotorViews();
  }
  
}
