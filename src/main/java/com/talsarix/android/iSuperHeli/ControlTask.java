package com.talsarix.android.iSuperHeli;

import android.os.Message;

import java.util.TimerTask;

/**
 * Runs on the timer thread. UI work is sent as messages through messageHandler.
 */
final class ControlTask extends TimerTask 
{
  /** Task to send commands to flight control. */
  final BluetoothChat chat;
  
  ControlTask(BluetoothChat chat) 
  {
    this.chat = chat;
  }
  
  @Override
  public final void run() 
  {      
    if ((BluetoothChat.connected) && (BluetoothChat.outputStream != null))
    {
      // sendCredits is a tick budget: each tick that sends decrements it, and none are sent at 0.
      if (BluetoothChat.sendCredits > 0)
      {
        // Unless paused, channels are reset to neutral before recording or replay adjust them.
        if (!BluetoothChat.paused)
        {
          BluetoothChat.pitchChannel = BluetoothChat.baseChannel;

          BluetoothChat.mainMotorValue = 128;      

          BluetoothChat.rollChannel = 64;

        }        

        // Run-length recording. Each channel keeps its previous and current value.
        if (BluetoothChat.recording)
        {
          chat.previousPitch = chat.currentPitch;
          chat.currentPitch = BluetoothChat.pitchChannel;

          chat.previousRoll = chat.currentRoll;
          chat.currentRoll = BluetoothChat.rollChannel;
          
          chat.previousMotor = chat.currentMotor; 
          chat.currentMotor = BluetoothChat.mainMotorValue;
          
          // An unchanged triple only lengthens the current run.
          if ((chat.previousPitch == chat.currentPitch) && (chat.previousRoll == chat.currentRoll) && (chat.previousMotor == chat.currentMotor))
          {
            chat.runLength += 1;
          }
          else
          {
            // A change closes the run as four entries: count, pitch, roll, motor. The final run is
            // appended by the stop path in RecordClickListener.
            BluetoothChat.recordList.add(String.valueOf(chat.runLength));            
            BluetoothChat.recordList.add(String.valueOf(chat.previousPitch));
            BluetoothChat.recordList.add(String.valueOf(chat.previousRoll));
            BluetoothChat.recordList.add(String.valueOf(chat.previousMotor));
            chat.runLength = 1;
          }          

        }
        
        if (BluetoothChat.replaying)
        {     
          // An empty or null list ends replay at once with a ramp down to 0.
          if ((BluetoothChat.recordList == null) || (BluetoothChat.recordList.size() == 0))
          {
            if (chat.disconnectThread != null)
            {
              chat.disconnectThread = null;
            }
            chat.disconnectThread = new RampDownThread(chat);
            chat.disconnectThread.start();
            BluetoothChat.replaying = false; 
            ReplayList.progressDialog.dismiss();
          }
          else if (BluetoothChat.replayIndex < BluetoothChat.recordList.size() - 3)
          {
            // Reads three entries per tick, which must be decimal integer strings. Replay
            // continues while at least four entries remain from replayIndex.
            BluetoothChat.pitchChannel = Integer.parseInt(BluetoothChat.recordList.get(BluetoothChat.replayIndex).toString());
            BluetoothChat.rollChannel = Integer.parseInt(BluetoothChat.recordList.get(BluetoothChat.replayIndex +
                1).toString());
            BluetoothChat.mainMotorValue = Integer.parseInt(BluetoothChat.recordList.get(BluetoothChat.replayIndex +
                2).toString());
            BluetoothChat.replayIndex += 3;            
          }
          else
          {
            // At the end of the list, stopping is set and a ramp down to 0 is started.
            BluetoothChat.stopping = true;
            if (chat.disconnectThread != null)
            {
              chat.disconnectThread = null;
            }
            chat.disconnectThread = new RampDownThread(chat);
            chat.disconnectThread.start();
            BluetoothChat.replaying = false;
            ReplayList.progressDialog.dismiss();
          }         
        }    
        
        // Sends every tick with sendCredits above 0, whether paused, recording or replaying.
        BluetoothChat.sendChannels(BluetoothChat.pitchChannel, BluetoothChat.rollChannel, BluetoothChat.mainMotorValue);
        
        BluetoothChat.sendCredits--;
      }      
      
    }
    else if (BluetoothChat.connecting) 
    {
      // What 1 means a connection is in progress; what 2 means disconnected.
      Message m = new Message();
      m.what = StatusHandler.MSG_ACTION_CONNECTING;
      BluetoothChat.messageHandler.sendMessage(m);
    }
    else
    {
      Message m = new Message();
      m.what = StatusHandler.MSG_ACTION_CONNECT_FAILED;
      BluetoothChat.messageHandler.sendMessage(m);
    }
    
  }

}
