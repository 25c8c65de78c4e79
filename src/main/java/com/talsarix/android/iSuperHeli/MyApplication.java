/*
 * Keeps a list of activities passed to addActivity. exitApp calls finish on each one in the order
 * they were added, then ends the process with System.exit(0). getInstance creates the single
 * instance on its first call and returns that same instance after that.
 */
package com.talsarix.android.iSuperHeli;

import android.app.Activity;
import android.app.Application;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application
{

	private List activities;
	private static MyApplication instance;

	private MyApplication()
	{
		activities = new LinkedList();
	}

	public static MyApplication getInstance()
	{
		if (instance == null)
		{
			instance = new MyApplication();
		}
		return instance;
	}

	public final void addActivity(Activity activity)
	{
		activities.add(activity);
	}

	public final void exitApp()
	{
		for (Iterator iterator = activities.iterator(); iterator.hasNext();)
		{
			Activity activity = (Activity) iterator.next();
			activity.finish();
		}

		// Runs after the loop, ending the whole process.
		System.exit(0);
	}
}
