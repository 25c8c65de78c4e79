/*
 * Lists the saved replay names from the replay table in landscape and hands taps to
 * ReplayItemClickListener. That listener and its dialog listeners reach back into this activity's
 * database, replayNames, listAdapter and confirmDialog. progressDialog is static, so
 * ReplayStopListener can dismiss it without a reference to this activity.
 */
package com.talsarix.android.iSuperHeli;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ReplayList extends Activity
{
	SQLiteDatabase database ;
    SettingsDbHelper dbHelper ;
	
    /**
     * Dismissed by both the delete and the cancel listeners.
     */
    AlertDialog confirmDialog = null;
	
    public static ProgressDialog progressDialog = null;
    
	private String logTag = "ReplayList";

	private boolean unusedFlag = false;

	private String[] savedNames = null;
	
	ArrayList replayNames = null;

	ArrayAdapter listAdapter = null; // lists the saved files

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.replaylist);

		// Set on every open, even when replays already exist.
		setTitle("Please record file first before playback.");

		ListView lv = (ListView) findViewById(R.id.MyListView);

		// The database used below comes from HeliUtils.getDatabase, not from dbHelper itself.
		dbHelper = HeliUtils.getDbHelper(this);
		database = HeliUtils.getDatabase();
		// getReplayNames returns null for an empty table or a failed query. replayNames then stays
		// empty and the list shows nothing.
		savedNames = dbHelper.getReplayNames(database);
		replayNames = new ArrayList();
		if(savedNames!= null)
		{
			for (int i = 0; i < savedNames.length; i++)
			{
				replayNames.add(savedNames[i]);
			}
		}
		// replayNames is the adapter's backing list. Each name's toString goes into the
		// R.id.ItemTitle view of my_listitem.
		listAdapter = new ArrayAdapter(this, R.layout.my_listitem, R.id.ItemTitle, replayNames);
        
		lv.setAdapter(listAdapter);

		lv.setOnItemClickListener(new ReplayItemClickListener(this));
	}

	@Override
	public void onAttachedToWindow() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
        super.onAttachedToWindow();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        // Search is swallowed and Home opens the exit dialog; Back gets the default handling.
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
