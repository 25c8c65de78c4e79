/*
 * Flips the shared static sensorActive flag on each click and swaps the tilt button's background
 * to match: flightcontrol when off, flightcontrol1 when on.
 */
package com.talsarix.android.iSuperHeli;

import android.content.res.Resources;
import android.view.View;

final class FlightControlToggleListener implements android.view.View.OnClickListener {
  
  final BluetoothChat chat;

  FlightControlToggleListener(BluetoothChat chat) {
    this.chat = chat;
  }

  @Override
  public final void onClick(View view) {
    // The flag is static on BluetoothChat, so every instance sees the same state rather than one
    // kept per listener.
    if (BluetoothChat.sensorActive) {
      BluetoothChat.sensorActive = false;
      Resources resources = chat.getApplicationContext().getResources();
      chat.tiltButton.setBackgroundDrawable(resources.getDrawable(R.drawable.flightcontrol));
    } else {
      BluetoothChat.sensorActive = true;
      Resources resources = chat.getApplicationContext().getResources();
      chat.tiltButton.setBackgroundDrawable(resources.getDrawable(R.drawable.flightcontrol1));
    }
  }
  
}
