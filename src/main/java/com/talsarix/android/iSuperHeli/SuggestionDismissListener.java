/*
 * Handles Sure in the suggestion dialog by dismissing the name dialog stored in secondaryDialog,
 * not the suggestion dialog itself, which closes through its own button handling.
 */
package com.talsarix.android.iSuperHeli;

import android.content.DialogInterface;

final class SuggestionDismissListener implements DialogInterface.OnClickListener {
  
  final SaveNameConfirmListener saveListener;

  SuggestionDismissListener(SaveNameConfirmListener saveNameConfirmListener) {
    saveListener = saveNameConfirmListener;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) 
  {
    saveListener.recordListener.chat.secondaryDialog.dismiss();      
  }

}
