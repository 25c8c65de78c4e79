/*
 * Robolectric tests for the control screen in a 960 by 640 landscape configuration, and for the
 * screens and dialogs it opens: the sized layout, the angle settings, help, about, discoverable,
 * the back-key exit dialog and the request to turn Bluetooth on. Each test gets its BluetoothChat
 * from the shared HeliTestSupport, and tearDown finishes it. Most assertions read static fields of
 * BluetoothChat, such as the channels, the database and the labels, rather than views on the
 * activity instance. The settings test shows that angles written by SomeSet only reach tilt
 * steering after the control screen is paused and resumed.
 */
package com.talsarix.android.iSuperHeli;

import static com.talsarix.android.iSuperHeli.HeliTestSupport.click;
import static com.talsarix.android.iSuperHeli.HeliTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The qualifiers fix the screen at 960 by 640 in landscape, which the sizing assertions below
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land")
public class ScreensTest {

    private final HeliTestSupport app = new HeliTestSupport();

    @After
    public void tearDown() {
        app.finish();
    }

    @Test
    public void controlScreenOpensSizedToTheScreenWithTheWaitLabelBlinking() {
        BluetoothChat chat = app.start(null);
        assertEquals(960, BluetoothChat.longSide);
        assertEquals(640, BluetoothChat.shortSide);
        // The main motor control is a third of the long side: 960 / 3 = 320.
        assertEquals(960 / 3, BluetoothChat.mainMotor.getLayoutParams().width);
        Animation blink = BluetoothChat.waitLabel.getAnimation();
        assertNotNull(blink);
        assertEquals(Animation.INFINITE, blink.getRepeatCount());
        assertEquals(View.VISIBLE, BluetoothChat.waitLabel.getVisibility());
        assertEquals("Wait for connection...", BluetoothChat.waitLabel.getText().toString());
    }

    @Test
    public void setButtonOpensAngleSettingsThatTheNextLayoutPassReads() {
        BluetoothChat chat = app.start(null);
        click(chat.findViewById(R.id.setutton));
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(SomeSet.class.getName(), intent.getComponent().getClassName());
        ActivityController<SomeSet> settings = Robolectric.buildActivity(SomeSet.class, intent).setup();
        SeekBar x = settings.get().findViewById(R.id.seekBar1);
        SeekBar y = settings.get().findViewById(R.id.seekBar2);
        // A fresh settings screen starts at 8, the same value that the default button restores
        // later.
        assertEquals(8, x.getProgress());
        x.setProgress(30);
        y.setProgress(40);
        // Moving the seek bars stores the angles in the database at once, while SomeSet is still
        // open and before anything is pressed.
        assertEquals(30, SettingsDbHelper.getXAngle(BluetoothChat.database));
        assertEquals(40, SettingsDbHelper.getYAngle(BluetoothChat.database));
        settings.pause().stop().destroy();

        // a 30 degree dead zone swallows a tilt that an 8 degree one lets through
        app.controller.pause().resume();
        // This click switches tilt steering on, and it stays on for the rest of the test.
        click(chat.tiltButton);
        TiltTest.tilt(0, 4);
        // A pitch of 4 falls inside the 30-degree dead zone, so the pitch channel stays at its
        // trim.
        assertEquals(BluetoothChat.baseChannel, BluetoothChat.pitchChannel);

        settings = Robolectric.buildActivity(SomeSet.class, intent).setup();
        click(settings.get().findViewById(R.id.defaultButton));
        assertEquals(8, SettingsDbHelper.getXAngle(BluetoothChat.database));
        assertEquals(8, SettingsDbHelper.getYAngle(BluetoothChat.database));
        settings.pause().stop().destroy();
        // The pause and resume let the control screen read the reset angles before the same tilt
        // is sent again.
        app.controller.pause().resume();
        TiltTest.tilt(0, 4);
        // With the 8-degree dead zone the same pitch of 4 gets through, and a positive pitch
        // lowers the channel below the trim.
        assertTrue(BluetoothChat.pitchChannel < BluetoothChat.baseChannel);
    }

    @Test
    public void menuHelpOpensTheHelpScreen() {
        BluetoothChat chat = app.start(null);
        // clickMenuItem returns true only when the activity handles the item.
        assertTrue(shadowOf(chat).clickMenuItem(R.id.help));
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(HelpInterface.class.getName(), intent.getComponent().getClassName());
        HelpInterface help = Robolectric.buildActivity(HelpInterface.class, intent).setup().get();
        View content = help.findViewById(android.R.id.content);
        assertTrue(content.isShown());
    }

    @Test
    public void aboutShowsTheDialogWhoseWebsiteButtonOpensTheSite() {
        BluetoothChat chat = app.start(null);
        shadowOf(chat).clickMenuItem(R.id.about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        // The negative button of the about dialog is the one that opens the website.
        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent site = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The site intent is ACTION_VIEW on the URL taken from the website_url string resource.
        assertEquals(chat.getString(R.string.website_url), site.getDataString());
    }

    @Test
    public void discoverableAsksTheSystem() {
        BluetoothChat chat = app.start(null);
        shadowOf(chat).clickMenuItem(R.id.discoverable);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, intent.getAction());
        // The requested discoverable time must be 300 seconds. The fallback of 0 makes a missing
        // extra fail the check.
        assertEquals(300, intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
    }

    @Test
    public void backKeyShowsTheExitDialogWhoseCancelKeepsTheApp() {
        BluetoothChat chat = app.start(null);
        // onKeyDown must consume the back key rather than let the activity finish straight away.
        assertTrue(chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(exit.isShowing());
        // Cancelling only dismisses the dialog, so the activity is not finishing.
        assertFalse(chat.isFinishing());
    }

    @Test
    public void bluetoothOffAsksToEnableItAndARefusalLeaves() {
        // The statics are reset and the adapter is turned off before launch, so the activity
        // starts with Bluetooth disabled and asks for it.
        HeliTestSupport.resetStatics();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothChat chat = app.launch();
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Answering the enable request with RESULT_CANCELED should show the leaving toast and
        // finish the activity.
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(chat.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
        assertTrue(chat.isFinishing());
    }
}
