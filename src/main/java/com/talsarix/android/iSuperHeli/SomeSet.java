/*
 * Settings screen for the x and y angles stored in the initial table, each shown as a seek bar and
 * a degree label. onCreate finds the views and attaches DefaultAngleClickListener and the X and Y
 * seek bar listeners, which read back these package-private fields. onResume then loads the saved
 * angles into the bars and labels. Every bar change stores both angles at once, taking the other
 * value from the other bar.
 */
package com.talsarix.android.iSuperHeli;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class SomeSet extends Activity
{
	private Button defaultButton = null;
	/**
	 * Package-private so the listener classes can read and set these views.
	 */
	SeekBar xSeekBar = null;
	SeekBar ySeekBar = null;
	TextView xAngleText = null;
    TextView yAngleText = null;
    String tag = "SomeSet";
    /**
     * While false, the Log.d calls here and in XSeekBarListener do not run.
     */
    boolean debug = false;

    @Override
    public void onAttachedToWindow() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
        super.onAttachedToWindow();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.someset);
		
		defaultButton = (Button) findViewById(R.id.defaultButton);
		xSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		ySeekBar = (SeekBar) findViewById(R.id.seekBar2);
		xAngleText = (TextView) findViewById(R.id.xAngel);
		yAngleText = (TextView) findViewById(R.id.yAngel);
	
		defaultButton.setOnClickListener(new DefaultAngleClickListener(this));
		xSeekBar.setOnSeekBarChangeListener(new XSeekBarListener(this));
		ySeekBar.setOnSeekBarChangeListener(new YSeekBarListener(this));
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
    
	@Override
	public synchronized void onResume() {
        super.onResume();
        if(debug) Log.d(tag,"+ON RESUME+");
        // getXAngle and getYAngle return 0 when the row is missing or the query fails.
        int xAngle = SettingsDbHelper.getXAngle(BluetoothChat.database);
        int yAngle = SettingsDbHelper.getYAngle(BluetoothChat.database);
        xSeekBar.setProgress(xAngle);
        // A setProgress that changes a bar fires its listener, which stores both angles. After the
        // second call the row holds xAngle and yAngle again.
        ySeekBar.setProgress(yAngle);
        xAngleText.setText(String.valueOf(xAngle)+"°");
        yAngleText.setText(String.valueOf(yAngle)+"°");
	}
}
