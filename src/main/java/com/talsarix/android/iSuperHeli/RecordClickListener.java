/*
 * Toggles recording from the learn button, with the button's tag as the state. A tag of "record"
 * opens a name dialog whose Yes handler starts recording, and any other tag finishes the
 * recording. Finishing flushes the run in progress into recordList, saves the list under
 * replayName, drops the list and stops the blink timer. The activity's nameInput and
 * secondaryDialog fields are shared with the dialog listeners, which read them back.
 */
package com.talsarix.android.iSuperHeli;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

final class RecordClickListener implements android.view.View.OnClickListener 
{  
  final BluetoothChat chat;

  RecordClickListener(BluetoothChat chat) 
  {
    this.chat = chat;
  }

  @Override
  public final void onClick(View view) 
  {
    // The learn button must already carry a tag, or getTag().toString() throws
    // NullPointerException.
    if ("record".equals(BluetoothChat.learnButton.getTag().toString())) 
    {

      chat.nameInput = new EditText(chat);
      chat.nameInput.setKeyListener(new NoInputKeyListener(this));
      // Limits the name to ten characters, which matches the hint text.
      InputFilter[] filters = {new InputFilter.LengthFilter(10)};
      chat.nameInput.setFilters(filters);
      chat.nameInput.setSingleLine(true);
      chat.nameInput.setHint("At most ten chars");
      chat.secondaryDialog = new AlertDialog.Builder(chat)
        .setTitle("Warning")
        .setMessage(null)          
        .setPositiveButton("Yes", new SaveNameConfirmListener(this))
        .setNegativeButton("Cancel", new CancelClickListener(this))
        .create();
      chat.secondaryDialog.setIcon(android.R.drawable.ic_dialog_alert);
      chat.secondaryDialog.setView(chat.nameInput);       
      chat.secondaryDialog.show();
      HeliUtils.setDialogOverlay(chat.secondaryDialog);
      chat.secondaryDialog.show();
      
    } 
    else 
    {
        ProgressDialog progressDialog = new ProgressDialog(chat);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(chat.getResources().getString(R.string.company_name));
        progressDialog.setMessage(chat.getResources().getString(R.string.is_saving));
        progressDialog.setIcon(R.drawable.app_icon);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        HeliUtils.setDialogOverlay(progressDialog);    
        // recording is cleared before the list is nulled, so ControlTask stops appending first.
        BluetoothChat.learnButton.setTag("record");
        BluetoothChat.learnButton.setBackgroundResource(R.drawable.learn);
        BluetoothChat.recording = false; 
        
        // Flushes the final run, which ControlTask writes only when a value changes. The entries
        // are runLength, then pitch, roll and motor, the same four-entry order ControlTask uses.
        BluetoothChat.recordList.add(String.valueOf(chat.runLength)); 
        BluetoothChat.recordList.add(String.valueOf(chat.currentPitch)); 
        BluetoothChat.recordList.add(String.valueOf(chat.currentRoll));
        BluetoothChat.recordList.add(String.valueOf(chat.currentMotor));
        
        BluetoothChat.recordFlag = 1;
        BluetoothChat.recording = false;
        
        // Saves under the name accepted by SaveNameConfirmListener.
        SettingsDbHelper.saveReplay(BluetoothChat.database, chat.replayName, BluetoothChat.recordList);
                
        BluetoothChat.recordList = null;
        progressDialog.dismiss();
        
        // The blink timer is torn down only if cancel() reports the task was still scheduled.
        // Otherwise the timer reference is kept.
        if ((BluetoothChat.backgroundTask != null) && (BluetoothChat.backgroundTask.cancel())) 
        {
          BluetoothChat.backgroundTask = null;
          if (BluetoothChat.backgroundTimer != null) 
          {
            BluetoothChat.backgroundTimer.cancel();
            BluetoothChat.backgroundTimer.purge();
          }
          BluetoothChat.backgroundTimer = null;
        }        
    }
  }
}
