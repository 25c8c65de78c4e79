/*
 * Shows a landscape, title-less wait screen and starts a Timer that runs a CountdownTask at once
 * and then every 1000 ms, with mnCountDown starting at 20. The static active flag tells other code
 * whether this screen is showing: onResume sets it, stopAndFinish clears it, and MyReceiver reads
 * it before opening the screen. stopAndFinish does not cancel the timer; that is left to
 * cleanupResources, which also drops the handler's pending what-1 messages.
 */
package com.talsarix.android.iSuperHeli;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectLabel extends Activity
{
    /**
     * MyReceiver starts this screen on an ACL connect only while this is false.
     */
    public static boolean active = false;
    
    private static final int defaultDurationInSeconds = 20;
    
    TextView textView = null;

    /**
     * Seconds left; set back to defaultDurationInSeconds in each onCreate.
     */
    int mnCountDown;

	TimerTask mTimerTask;
    
    Timer mTimer;
    
    /**
     * CountdownHandler is given this activity; cleanupResources removes its what-1 messages.
     */
    Handler handler = new CountdownHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(R.layout.about_custom);

		textView = (TextView) findViewById(R.id.textViewForWait);

		mnCountDown = defaultDurationInSeconds;
		
		mTimer = new Timer();
		mTimerTask = new CountdownTask(this);
		
		// A delay of 0 runs the first tick at once. Later ticks follow every 1000 ms on the
		// Timer's own background thread, not the UI thread.
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	public final void stopAndFinish()
	{
		// Cleared before finish, so a later ACL connect can open the screen again.
		active = false;
		finish();

		Runtime.getRuntime().gc();
	}

	/**
	 * Lets the countdown's timer and its pending updates go.
	 */
	public final void cleanupResources()
	{
		// A cancelled Timer cannot be scheduled again, so only a new onCreate, which makes a new
		// Timer, restarts the countdown.
		mTimer.cancel();
		handler.removeMessages(1);
	}

	/**
	 * Brings the control screen back in front.
	 */
	public final void startMainActivity()
	{
		Intent intent = new Intent(this, BluetoothChat.class);
		// REORDER_TO_FRONT brings an existing BluetoothChat in the task to the front instead of
		// creating another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
    public void onAttachedToWindow() {
        // The KEYCODE_HOME case in onKeyDown relies on this window type, which only versions
        // before Android 4.0 let an added window take.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
        super.onAttachedToWindow();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_SEARCH:
            return true;
            
        case KeyEvent.KEYCODE_BACK:
            stopAndFinish();
            active = false;
            return true;

        case KeyEvent.KEYCODE_HOME:
            stopAndFinish();
            HeliUtils.showExitDialog(this);
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		System.gc();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Set here rather than in onCreate, so the flag is true only once the screen has resumed.
		active = true;
	}

    @Override
    public void onStart()
    {
        super.onStart();
    }
}
