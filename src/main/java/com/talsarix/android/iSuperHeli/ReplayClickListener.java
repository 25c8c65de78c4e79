/*
 * Opens the ReplayList screen when the replay button is clicked, but ignores the click while a
 * recording is in progress.
 */
package com.talsarix.android.iSuperHeli;

import android.content.Intent;
import android.view.View;

final class ReplayClickListener implements android.view.View.OnClickListener {
  
  final BluetoothChat chat;

  ReplayClickListener(BluetoothChat chat) {
    this.chat = chat;
  }

  @Override
  public final void onClick(View view) {
    if (!BluetoothChat.recording) {
      Intent intent = new Intent();
      intent.setClass(chat, ReplayList.class);
      chat.startActivity(intent);
    }
  }

}
