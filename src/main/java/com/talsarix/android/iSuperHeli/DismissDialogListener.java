/*
 * Closes the dialog whose button was clicked. It is the exit dialog's Cancel button.
 */
package com.talsarix.android.iSuperHeli;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    dialogInterface.dismiss();
  }

}
