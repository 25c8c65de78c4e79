/*
 * Dialog click handler whose onClick is empty, so a click only closes the dialog through
 * AlertDialog's default button behavior.
 */
package com.talsarix.android.iSuperHeli;

import android.content.DialogInterface;

final class NoopClickListener implements DialogInterface.OnClickListener 
{
  final BluetoothChat chat;

  NoopClickListener(final BluetoothChat ctx) 
  {
    chat = ctx;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) 
  {

  }

}
