/*
 * Does nothing when Cancel is clicked in the recording-name dialog. Closing the dialog is left to
 * AlertDialog's default button handling.
 */
package com.talsarix.android.iSuperHeli;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
  
  final RecordClickListener recordListener;

  CancelClickListener(RecordClickListener recordClickListener) {
    recordListener = recordClickListener;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
  }

}
