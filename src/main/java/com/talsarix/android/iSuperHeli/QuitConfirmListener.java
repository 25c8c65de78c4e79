/*
 * Confirms the exit dialog by asking the application singleton to exit the app.
 */
package com.talsarix.android.iSuperHeli;

import android.content.DialogInterface;

final class QuitConfirmListener implements DialogInterface.OnClickListener {

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    MyApplication.getInstance().exitApp();
  }

}
