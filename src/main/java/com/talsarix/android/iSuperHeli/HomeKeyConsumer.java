/*
 * Dialog key listener that consumes the Home key by returning true. Every other key returns false
 * and goes on to normal handling.
 */
package com.talsarix.android.iSuperHeli;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class HomeKeyConsumer implements android.content.DialogInterface.OnKeyListener
{
  /** Key press consumer class. */

  HomeKeyConsumer()
  {
  }

  @Override
  public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
  {
    if (keyCode == KeyEvent.KEYCODE_HOME)
    {
      return true;
    }
    return false;
  }
}
