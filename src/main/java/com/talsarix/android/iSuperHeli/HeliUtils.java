/*
 * Holds app-wide static state and helpers: knob geometry that the motor and trim conversions read
 * at call time, a shared settings database, hex and checksum routines for byte arrays, and dialog
 * and toast helpers. The conversions read mutable fields, so their results change whenever the
 * knob fields are reassigned. getDbHelper opens the database on first use, and openDatabase
 * replaces any earlier helper and connection.
 */
package com.talsarix.android.iSuperHeli;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class HeliUtils {

  /** Contains some global utility methods. */
  
  public static final String appTitle = "iSuper Helicopter".toLowerCase().trim();  
  
  public static final String productTitle = "Cyclone Helicopter".toLowerCase().trim();
  
  /**
   * Fields without an initializer start at 0, so mainKnobMinY, fineKnobMidX and the others are 0
   * until assigned.
   */
  public static int mainKnobX;
  public static int mainKnobMaxY = 280;
  public static int mainKnobMinY;  
  public static int fineKnobMaxX = 470;
  public static int fineKnobMidX;
  public static int fineKnobMinX = 260;
  public static int fineKnobY = 260;  
  public static int thumbMaxY = 300;
  public static int thumbMinY;
  public static int thumbCenterY = 150;
  public static int thumbMaxX = 710;
  public static int thumbMinX = 410;
  public static int thumbCenterX = 560;
  public static int knobSize = 150;
  public static int buttonUnit = 40;
  
  private static String dbFileName = "sqlite.db";
  private static int dbVersion = 1;
  public static SQLiteDatabase database;
  public static SettingsDbHelper dbHelper;
  
  /**
   * Integer math on a 126-step scale: motor 254 gives mainKnobMinY and 128 gives mainKnobMaxY.
   * The quotient is truncated before the float conversion. With mainKnobMinY 0 and mainKnobMaxY
   * 280, motor 191 gives 63*280/126 = 140.
   */
  public static float motorToKnobY(int motor) {
    return ((254 - motor) * (mainKnobMaxY - mainKnobMinY) / 126)
        + mainKnobMinY;
  }
  
  /**
   * Inverse of motorToKnobY. With mainKnobMinY 0 and mainKnobMaxY 280, y 140 gives 254 - 63 =
   * 191.
   */
  public static int knobYToMotor(float y) {
    return 254 - (int) ((126.0F * (y - mainKnobMinY)) / (mainKnobMaxY - mainKnobMinY));
  }
  
  /**
   * Float scale from 84 at fineKnobMinX down to 45 at fineKnobMaxX (84 - 39). The result is cast to
   * int after the division.
   */
  public static int valueToTrim(float v) {
    return 84 - (int) ((39.0F * (v - fineKnobMinX))
        / (fineKnobMaxX - fineKnobMinX));
  }
  
  public static SQLiteDatabase getDatabase() {
    return database;
  }
  
  /**
   * Opens the database on the first call, and later calls return the existing helper.
   */
  public static SettingsDbHelper getDbHelper(Context context) {
    if (dbHelper == null) {
      openDatabase(context);
    }
    return dbHelper;
  }
  
  /**
   * Closes an earlier connection before replacing the helper and connection. On any exception it
   * prints the stack trace and calls onUpgrade with equal versions: dbVersion 1 becomes 2, the
   * pre-decrement passes 1 and restores it, and the last argument also reads 1.
   */
  public static void openDatabase(Context context) {
    try {
      if (dbHelper != null) {
        database.close();
      }
      dbHelper = new SettingsDbHelper(context, dbFileName, dbVersion);
      if (database != null) {
        database.close();
      }
      database = dbHelper.getWritableDatabase();
    } catch (Exception e) {
      e.printStackTrace();
      dbVersion += 1;
      dbHelper.onUpgrade(database, --dbVersion, dbVersion);
    }
  }
  
  /**
   * Emits two uppercase hex digits per byte for the first len bytes and zero-pads values under
   * 0x10, so bytes 0x0A and 0xFF give "0AFF".
   */
  public static String bytesToHex(byte[] in, int len) {
    final StringBuffer s = new StringBuffer(len);
    for (int i = 0; i < len; i++) {
      final int myByte = in[i] & 0xFF; 
      String temp = Integer.toHexString(myByte);
      if (temp.length() < 2) {
        s.append(0);
      }
      s.append(temp.toUpperCase());
    }
    return s.toString();
  }
  
  /**
   * Decodes digit pairs against uppercase 0-9A-F, so "0AFF" gives 0x0A, 0xFF. An odd final
   * character is dropped because the length is halved.
   */
  public static byte[] hexToBytes(String hex) {
    final byte[] result = new byte[hex.length() / 2];
    final char[] array = hex.toCharArray();
    byte lo;
    byte hi;
    for (int i = 0; i < result.length; i++) {
      hi = (byte) ("0123456789ABCDEF".indexOf(array[2 * i]) << 4);
      lo = (byte) "0123456789ABCDEF".indexOf(array[2 * i + 1]);
      result[i] = (byte) (hi | lo);
    }
    return result;
  }
  
  /**
   * Adds bytes 1 through length-2 with byte wraparound and stores the negated sum in the last
   * slot, in place, so those bytes plus the checksum total 0 mod 256. For example, inner bytes
   * 0x10 and 0x20 sum to 0x30 and give 0xD0. An empty array throws on the last-slot write.
   */
  public static byte[] appendChecksum(byte[] array) {
    byte c = (byte) 0;
    for (int i = 1; i < (array.length - 1); i++) {
      c += array[i];
    }
    c = (byte) ((byte) 0 - c);
    array[array.length - 1] = c;
    return array;
  }
 
  public static void showExitDialog(Context ctx) {
    AlertDialog closeDialog = new AlertDialog.Builder(ctx)
      .setTitle("Close the App?")
      .setMessage("Is sure to quit the control panel?")
      .setPositiveButton("Sure", new QuitConfirmListener())
      .setNegativeButton("Cancel", new DismissDialogListener())
      .create();
    closeDialog.show();
    setDialogOverlay(closeDialog);
  }
  
  /**
   * Calls show on the Toast's private mTN object by reflection. Any exception, such as a missing
   * field, is swallowed, so the call may do nothing.
   */
  public static void forceShowToast(Toast t) {
    try {
      Field field = t.getClass().getDeclaredField("mTN");
      field.setAccessible(true);
      Object obj = field.get(t);
      Method method = obj.getClass().getDeclaredMethod("show");
      method.invoke(obj);
    } catch (Exception e) {
      ;
    }
  }
  
  /**
   * Takes the same reflective path but calls hide, and its failures are also ignored.
   */
  public static void forceHideToast(Toast t) {
    try {
      Field field = t.getClass().getDeclaredField("mTN");
      field.setAccessible(true);
      Object obj = field.get(t);
      Method method = obj.getClass().getDeclaredMethod("hide");
      method.invoke(obj);
    } catch (Exception e) {
      ;
    }
  }
  
  /**
   * Makes the dialog swallow the Home key. Before Android 4.0 it also gets the keyguard window
   * type; later versions refuse a type change once the window is shown.
   */
  public static void setDialogOverlay(AlertDialog dialog) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      dialog.getWindow().setType(
          WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
    dialog.setOnKeyListener(new HomeKeyConsumer());  
  }
  
}
