/*
 * Key listener for the recording-name field that reports every key event as unhandled and ignores
 * meta-state clearing, keeping no state of its own.
 */
package com.talsarix.android.iSuperHeli;

import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

final class NoInputKeyListener implements KeyListener {
  
  final RecordClickListener recordListener;

  NoInputKeyListener(RecordClickListener recordClickListener) {
    recordListener = recordClickListener;
  }

  @Override
  public final void clearMetaKeyState(View view, Editable editable, int metaState) {        
  }

  @Override
  public final int getInputType() {
    // TextView.setKeyListener takes the field's input type from this value, so the field is
    // configured as plain text.
    return EditorInfo.TYPE_CLASS_TEXT;
  }

  @Override
  public final boolean onKeyDown(View view, Editable editable, int keyCode, KeyEvent event) {
    return false;
  }

  @Override
  public final boolean onKeyOther(View view, Editable editable, KeyEvent event) {
    return false;
  }

  @Override
  public final boolean onKeyUp(View view, Editable editable, int keyCode, KeyEvent event) {
    return false;
  }

}
