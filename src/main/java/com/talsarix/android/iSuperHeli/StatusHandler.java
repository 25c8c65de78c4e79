/*
 * Applies connection and control status to BluetoothChat's static views and flags, keyed by
 * message.what from 1 to 7. It runs on the looper of the thread that creates it. Connecting and
 * failed messages start the wait animation once. Failures while autoConnect is set count retries
 * and, at 45, switch to reconnecting to the first paired device whose name matches
 * HeliUtils.appTitle or productTitle. A connected message clears the wait state and reconnect
 * flags; the other messages update the safe button, the motor knob and label, and the learn button
 * image.
 */
package com.talsarix.android.iSuperHeli;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.Iterator;
import java.util.Set;

final class StatusHandler extends Handler
{
    static final int MSG_ACTION_CONNECTING = 1;
    static final int MSG_ACTION_CONNECT_FAILED = 2;
    static final int MSG_ACTION_CONNECTED = 3;
    static final int MSG_ACTION_SHOW_SAFEBTN = 4;
    static final int MSG_ACTION_SEEKBAR_MOVE = 5;
    static final int MSG_ACTION_CHANGE_RECORDBTN_LEARN = 6;
    static final int MSG_ACTION_CHANGE_RECORDBTN_STOP = 7;

    @Override
    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        case MSG_ACTION_CONNECTING:
            BluetoothChat.connectedLabel.setText(R.string.connecting);
            
            // waitShown ensures the wait animation starts only on the first connecting or failed
            // message after a connection, not on every message. MSG_ACTION_CONNECTED clears it.
            if (!BluetoothChat.waitShown)
            {
            	BluetoothChat.waitShown = true;

                BluetoothChat.waitLabel.clearAnimation();
                BluetoothChat.waitLabel.startAnimation(BluetoothChat.waitAnimation);
                BluetoothChat.waitLabel.setVisibility(View.VISIBLE);
            }
            
            BluetoothChat.waitLabel.setText("Wait for connection...");
            break;
            
        case MSG_ACTION_CONNECT_FAILED:
        	
			if (BluetoothChat.autoConnect == true)
			{
				BluetoothChat.retryCount++;
				
				// Counts 1 to 44 do nothing. The 45th failure sets bondedConnect and resets the
				// count to 0, so a bonded reconnect comes every 45 failures.
				if (BluetoothChat.retryCount >= 45)
				{
					BluetoothChat.bondedConnect = true;
					BluetoothChat.retryCount = 0;
				}
			}
			
			if (!BluetoothChat.waitShown)
			{
				BluetoothChat.waitShown = true;
				
                BluetoothChat.waitLabel.clearAnimation();
                BluetoothChat.waitLabel.startAnimation(BluetoothChat.waitAnimation);
                BluetoothChat.waitLabel.setVisibility(View.VISIBLE);
			}
			
        	if (BluetoothChat.bondedConnect)
			{
        		// Kept true so that later failures go on counting retries.
        		BluetoothChat.autoConnect = true;

                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            	Set pairedDevices = bluetoothAdapter.getBondedDevices();

            	if (pairedDevices.size() > 0)
	            {
	                for (Iterator it = pairedDevices.iterator(); it.hasNext();)
	                {
	                    BluetoothDevice device = (BluetoothDevice) it.next();
	                    
	                    // If already connected, the handler returns at once, so the not-connected
	                    // label below is not set.
	                    if(!BluetoothChat.connected)
	                    {
	                    	String deviceName = String.valueOf(device.getName()).toLowerCase().trim();
	
	    	                if(HeliUtils.appTitle.equals(deviceName) || HeliUtils.productTitle.equals(deviceName))
	    					{
	    	                	// Cleared before connecting, so the next failure goes back to
	    	                	// counting.
	    	                	BluetoothChat.bondedConnect = false;
	    	                	BluetoothChat.connectToDevice(device.getAddress());

	    						// Only the first matching device is tried.
	    						break;
	    					}
	                    }
	                	else
	                	{
	                		return;
	                	}
	                }
	            }
        	}
        	else
        	{
	            // Shown on any failure that does not trigger a bonded reconnect.
	            BluetoothChat.waitLabel.setText("Please make sure the Helicopter is ready & paired.");
        	}

            BluetoothChat.connectedLabel.setText(R.string.title_not_connected);
            
        	break;
            
        case MSG_ACTION_CONNECTED:
			// All reconnect flags are cleared here, but retryCount keeps its count.
			BluetoothChat.waitShown = false;
			BluetoothChat.autoConnect = false;
			BluetoothChat.bondedConnect = false;

            BluetoothChat.waitLabel.clearAnimation();
            BluetoothChat.waitLabel.setVisibility(View.INVISIBLE);

            BluetoothChat.connectedLabel.setText(R.string.title_connected);
            break;
            
        case MSG_ACTION_SHOW_SAFEBTN:
        	Resources res = BluetoothChat.instance.getApplicationContext().getResources();
			BluetoothChat.instance.safeButton.setBackgroundDrawable(res.getDrawable(R.drawable.safe));
        	break;

        case MSG_ACTION_SEEKBAR_MOVE:
        {
            // The cast requires mainMotorView to sit in an AbsoluteLayout. The params are kept in
            // a shared static and set back on the view.
            BluetoothChat.layoutParams = (AbsoluteLayout.LayoutParams) BluetoothChat.mainMotorView.getLayoutParams();
            // motorToKnobY turns the motor value into a y position. The label shows the value
            // minus 128, e.g. 128 shows "0", 200 shows "72" and 100 shows "-28".
            BluetoothChat.layoutParams.y = (int) HeliUtils.motorToKnobY(BluetoothChat.mainMotorValue);
            BluetoothChat.mainMotorView.setLayoutParams(BluetoothChat.layoutParams);
            BluetoothChat.mainMotorLabel.setText(String.valueOf(BluetoothChat.mainMotorValue - 128));
        }
            break;
            
        case MSG_ACTION_CHANGE_RECORDBTN_LEARN:
			BluetoothChat.learnButton.setBackgroundResource(R.drawable.learn); 
        	break;
        	
        // There is no break here; it falls into default, which only breaks.
        case MSG_ACTION_CHANGE_RECORDBTN_STOP:
			BluetoothChat.learnButton.setBackgroundResource(R.drawable.recordstop); 
        default:
            break;
        }
    }
}
