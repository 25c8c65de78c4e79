/*
 * Opens the SomeSet screen on click, unless a recording is in progress, in which case the click is
 * ignored.
 */
package com.talsarix.android.iSuperHeli;

import android.content.Intent;
import android.view.View;

final class SettingsClickListener implements android.view.View.OnClickListener {
  
  final BluetoothChat chat;

  SettingsClickListener(BluetoothChat chat) {
    this.chat = chat;
  }

  @Override
  public final void onClick(View view) {
    if (!BluetoothChat.recording) {
      Intent intent = new Intent();
      intent.setClass(chat, SomeSet.class);
      chat.startActivity(intent);
    }
  }
}
