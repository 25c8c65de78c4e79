/*
 * Wraps a SQLite database with two tables: replay maps a name to JSON text of recorded data, and
 * initial holds one row with the xAngel, yAngel and finevalue settings. The static methods take
 * the open database as an argument and catch their own exceptions, printing the stack trace and
 * falling back to 0, null or false. onCreate builds the schema, and onUpgrade drops both tables
 * and rebuilds them, so a version change loses saved replays and resets the settings to 8, 8 and
 * 64.
 */
package com.talsarix.android.iSuperHeli;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SettingsDbHelper extends SQLiteOpenHelper
{
	private static String TAG = "SQLiteHelper";
	private boolean debug = false;

	public SettingsDbHelper(Context context, String name, int version)
	{
		super(context, name, null, version);
	}

	public static void updateFineValue(SQLiteDatabase mDb, int value)
	{
		try
		{
			// No WHERE clause, so every row changes; onCreate inserts one. The quoted value is
			// stored as an integer because the column has integer affinity.
			mDb.execSQL("update initial set finevalue='" + value + "'");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static int getFineValue(SQLiteDatabase mDb)
	{
		try
		{
			// Reads only the first row.
			Cursor cursor = mDb.query("initial", new String[] { "finevalue" }, null, null, null, null,
					null);

			if (cursor.moveToFirst())
			{
				int finevalue = cursor.getInt(0);
				cursor.close();
				return finevalue;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Also returned when the table has no row, so a result of 0 cannot be told apart from a
		// missing row.
		return 0;
	}
	
	public static void updateAngles(SQLiteDatabase mDb, int xAngle, int yAngle)
	{
		try
		{
			// Two separate statements; if the second fails, only xAngle has changed.
			mDb.execSQL("update initial set xAngel='" + xAngle + "'");
			mDb.execSQL("update initial set yAngel='" + yAngle + "'");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Same pattern as getFineValue, on the xAngel column. The spelling must match the CREATE TABLE
	 * statement in onCreate.
	 */
	public static int getXAngle(SQLiteDatabase mDb)
	{
		try
		{
			Cursor cursor = mDb.query("initial", new String[] { "xAngel" }, null, null, null, null,
					null);

			if (cursor.moveToFirst())
			{
				int angle = cursor.getInt(0);
				cursor.close();
				return angle;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return 0;
	}
	
	public static int getYAngle(SQLiteDatabase mDb)
	{
		try
		{
			Cursor cursor = mDb.query("initial", new String[] { "yAngel" }, null, null, null, null,
					null);

			if (cursor.moveToFirst())
			{
				int angle = cursor.getInt(0);
				cursor.close();
				return angle;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return 0;
	}

	public static void saveReplay(SQLiteDatabase mDb, String name, ArrayList data)
	{
		try
		{
			JSONObject jsonObj = new JSONObject();
			// A list such as [1,2,3] is stored as {"uniqueArrays":[1,2,3]}.
			jsonObj.put("uniqueArrays", new JSONArray(data));
			// Because name is the primary key, saving a name that already exists fails. The
			// exception is caught and the old row is kept.
			mDb.execSQL("INSERT INTO REPLAY (name,code) VALUES (?,?)",
					new Object[] { name, jsonObj.toString() });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static boolean deleteReplay(SQLiteDatabase mDb, String name)
	{
		boolean deleted = false;

		try
		{
			mDb.execSQL("delete from REPLAY where name= ?", new Object[] { name });
			// True whenever no SQLException is thrown, even when no row had that name.
			deleted = true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return deleted;
	}

	public static boolean replayExists(SQLiteDatabase mDb, String name)
	{
		boolean hasRow = false;
		Cursor cursor = null;

		try
		{
			cursor = mDb.query("replay", new String[] { "name" }, "name=?", new String[] { name }, null,
					null, null);
			// True when at least one row matches.
			hasRow = cursor.moveToFirst();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		cursor.close();
		return hasRow;
	}

	public static String[] getReplayNames(SQLiteDatabase mDb)
	{
		try
		{
			Cursor cursor = mDb.query("replay", new String[] { "name" }, null, null, null, null, null);

			if (cursor.moveToFirst())
			{
				// Sized from getCount, then filled while walking the cursor: the first row goes to
				// index 0 and the rest from 1 on. For example, three rows give a three-element
				// array.
				String[] nameArray = new String[cursor.getCount()];

				nameArray[0] = cursor.getString(0);

				int i = 1;
				
				while (cursor.moveToNext())
					nameArray[i++] = cursor.getString(0);

				cursor.close();
				return nameArray;
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// An empty table gives null, not an empty array.
		return null;
	}
	
	public static ArrayList loadReplay(SQLiteDatabase mDb, String name)
	{
		Cursor cursor = null;
		try
		{
			cursor = mDb.query("replay", new String[] { "name", "code" }, "name=?",
					new String[] { name }, null, null, null);

			if (cursor.moveToFirst())
			{
				String jsonData = cursor.getString(1);
				JSONObject jsonObj = new JSONObject(jsonData);
				// optJSONArray returns null for a missing key, which yields an empty list rather
				// than an exception.
				JSONArray array = jsonObj.optJSONArray("uniqueArrays");
				ArrayList data = new ArrayList();

				if (array != null)
				{
					// array.get returns the parsed JSON element, such as an Integer, a String or a
					// nested JSONArray, not the object type that was saved.
					for (int i = 0; i < array.length(); ++i)
						data.add(array.get(i));
				}

				cursor.close();
				return data;
			}
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (cursor != null)
				cursor.close();
		}

		// Returned when no row has the name or when parsing fails.
		return null;
	}

	@Override
	public final void onCreate(SQLiteDatabase mDb)
	{
		if (debug)
			Log.d(TAG, "on create database");

		try
		{
			// Only replay uses IF NOT EXISTS. If initial already exists, its CREATE throws and the
			// catch skips the default INSERT. SQLite does not enforce the varchar(10) length.
			mDb.execSQL("CREATE TABLE IF NOT EXISTS replay  (name varchar(10) primary key not null,code TEXT)");
			mDb.execSQL("CREATE TABLE initial(xAngel integer, yAngel integer,finevalue integer)");
			// The default angles of 8 match the values DefaultAngleClickListener restores.
			mDb.execSQL("INSERT INTO initial (xAngel,yAngel,finevalue) VALUES (8,8,64)");
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase mDb, int oldVersion, int newVersion)
	{
		// Both tables are dropped so onCreate can create them again.
		mDb.execSQL("DROP TABLE IF EXISTS replay");
		mDb.execSQL("DROP TABLE IF EXISTS initial");
		onCreate(mDb);
	}
}
