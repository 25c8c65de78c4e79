/*
 * Handles Yes in the recording-name dialog. A blank or already saved name brings up a suggestion
 * dialog; any other name starts recording. Starting sets up the shared state that ControlTask
 * appends to and RecordClickListener later flushes and saves. It also replaces any scheduled blink
 * task with a BlinkTask that fires at once and then every 1000 ms.
 */
package com.talsarix.android.iSuperHeli;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Timer;

final class SaveNameConfirmListener implements DialogInterface.OnClickListener {
  
  final RecordClickListener recordListener;

  SaveNameConfirmListener(RecordClickListener recordClickListener) { 
    recordListener = recordClickListener;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    recordListener.chat.replayName = recordListener.chat.nameInput.getText().toString();
    // A name that is empty after trimming, or already present in the database, is refused. The
    // stored replayName itself is not trimmed.
    if ((recordListener.chat.replayName == null) 
        || ("".equals(recordListener.chat.replayName.trim())) 
        || SettingsDbHelper.replayExists(BluetoothChat.database, recordListener.chat.replayName)) {      
      recordListener.chat.suggestionDialog = new AlertDialog.Builder(recordListener.chat)
          .setTitle("Suggestion")
          .setMessage("Best to use a different symbol to distinguish, and it is best not to use an empty string.")          
          .setNegativeButton("Sure", new SuggestionDismissListener(this))
          .create();
      recordListener.chat.suggestionDialog.show();
      HeliUtils.setDialogOverlay(recordListener.chat.suggestionDialog);
        
    } else {
      BluetoothChat.learnButton.setTag("stop");
      BluetoothChat.learnButton.setBackgroundResource(R.drawable.recordstop);
      BluetoothChat.recording = true;
      // A fresh list is created here, and RecordClickListener nulls it again after saving.
      BluetoothChat.recordList = new ArrayList<>();
      recordListener.chat.runLength = 1;      
      // Previous and current are seeded with the live channels and runLength starts at 1.
      // ControlTask's first tick therefore compares against the values at start, and an unchanged
      // tick grows the run to 2 instead of writing an entry.
      recordListener.chat.previousPitch = recordListener.chat.currentPitch = BluetoothChat.pitchChannel;      
      recordListener.chat.previousRoll = recordListener.chat.currentRoll = BluetoothChat.rollChannel;            
      recordListener.chat.previousMotor = recordListener.chat.currentMotor = BluetoothChat.mainMotorValue;         
      // Any earlier blink task and its timer are cancelled before the new timer is created.
      if ((BluetoothChat.backgroundTask != null) && (BluetoothChat.backgroundTask.cancel())) {
        BluetoothChat.backgroundTask = null;
        if (BluetoothChat.backgroundTimer != null) {
          BluetoothChat.backgroundTimer.cancel();
          BluetoothChat.backgroundTimer.purge();
        }
        BluetoothChat.backgroundTimer = null;
      }      
      BluetoothChat.backgroundTimer = new Timer();
      BluetoothChat.backgroundTask = new BlinkTask(this);
      BluetoothChat.backgroundTimer.schedule(BluetoothChat.backgroundTask, 0, 1000);
      
    }
    
  }

}
