/*
 * Shows the help layout without a title bar in landscape, and registers the activity with
 * MyApplication so exitApp can finish it. Search is swallowed, Home opens the exit dialog, and
 * every other key, Back included, gets the default handling.
 */
package com.talsarix.android.iSuperHeli;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class HelpInterface extends Activity
{
    @Override
    public void onAttachedToWindow() {
        // The KEYCODE_HOME case in onKeyDown relies on this window type, which only versions
        // before Android 4.0 let an added window take.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
        super.onAttachedToWindow();
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // Has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.help_interface);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_SEARCH:
        	return true;
            
        case KeyEvent.KEYCODE_HOME:
            HeliUtils.showExitDialog(this);
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
	}
}
