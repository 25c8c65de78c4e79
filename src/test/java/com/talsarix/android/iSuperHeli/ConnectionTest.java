/*
 * Robolectric tests of how the control activity reaches a Helicopter object that HeliTestSupport
 * starts. They cover the automatic connection to the paired device, roll inversion for the model
 * name HELIS107X, the frames the app sends with their counters and credits, and a failed
 * connection followed by a later one that succeeds. Each test begins with HeliTestSupport.start or
 * launch, which clear the app's static fields. tearDown's finish lands the helicopter and joins
 * the app's threads, so nothing carries into the next test.
 */
package com.talsarix.android.iSuperHeli;

import static com.talsarix.android.iSuperHeli.HeliTestSupport.await;
import static com.talsarix.android.iSuperHeli.HeliTestSupport.drag;
import static com.talsarix.android.iSuperHeli.HeliTestSupport.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;

import helicopter.Helicopter;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The fixed landscape size of 960 by 640 dp is what gives the screen coordinates used in the drags
 * their meaning: x 100 falls on the throttle and x 700 on the joystick.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land")
public class ConnectionTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own controller and
     * helicopter.
     */
    private final HeliTestSupport app = new HeliTestSupport();

    @After
    public void tearDown() {
        app.finish();
    }

    /**
     * Resolves the expected title through the activity's resources, so the comparison follows
     * whatever text the string resource holds.
     */
    private static String label(BluetoothChat chat, int id) {
        return chat.getString(id);
    }

    @Test
    public void connectsByItselfToThePairedHelicopter() {
        BluetoothChat chat = app.startConnected();
        assertEquals(label(chat, R.string.title_connected), BluetoothChat.connectedLabel.getText().toString());
        assertEquals(View.INVISIBLE, BluetoothChat.waitLabel.getVisibility());
        assertFalse(BluetoothChat.rollInverted);
        // every answer of the handshake reached the helicopter with a right checksum
        assertTrue(app.helicopter.received.containsAll(Arrays.asList(0x02, 0x4C, 0x3A, 0x3C, 0x14, 0x16, 0x17, 0x19)));
        assertEquals(0, app.helicopter.badChecksums.get());
    }

    @Test
    public void aModelNamedS107InvertsRoll() {
        // Unlike startConnected, start with a model name does not wait for the connection, so the
        // next line waits for it.
        BluetoothChat chat = app.start("HELIS107X");
        HeliTestSupport.awaitConnected();
        assertTrue(BluetoothChat.rollInverted);
        // throttle up first, so the control ticks keep the joystick's channels
        drag(chat, 100, 500, 100, 300, true);
        // Moving the joystick upward raises roll above 64 when roll is not inverted (see
        // ControlScreenTest), so with inversion the same move must end below 64.
        drag(chat, 700, 300, 700, 250, false);
        assertTrue(BluetoothChat.rollChannel < 64);
    }

    @Test
    public void framesCarryTheScreensChannelsWithCountersAndCredits() {
        BluetoothChat chat = app.startConnected();
        Helicopter heli = app.helicopter;
        // The throttle drag is released but the joystick drag is not, because releasing the
        // joystick recentres pitch and roll.
        drag(chat, 100, 500, 100, 300, true);
        drag(chat, 700, 300, 600, 250, false);
        int pitch = BluetoothChat.pitchChannel;
        int roll = BluetoothChat.rollChannel;
        int throttle = BluetoothChat.mainMotorValue;
        // Each value differs from its rest value (the trim, 64 and a throttle of at most 133), so
        // a frame matching all three can only come from these drags.
        assertTrue(pitch != BluetoothChat.baseChannel && roll != 64 && throttle > 133);
        await(() -> heli.frames.stream().anyMatch(f -> f.pitch == pitch && f.roll == roll && f.throttle == throttle));

        // the two-digit counter advances by one and wraps from 99 to 00
        await(() -> heli.frames.stream().anyMatch(f -> f.counter == 0));
        // Each consecutive pair must differ by one modulo 100; for example a counter of 99 must be
        // followed by (99 + 1) % 100 = 0.
        List<Helicopter.Frame> frames = heli.frames;
        for (int i = 1; i < frames.size(); i++) {
            assertEquals((frames.get(i - 1).counter + 1) % 100, frames.get(i).counter);
        }
        assertEquals(0, heli.badChecksums.get());

        // with no further credit, no further frame
        heli.granting = false;
        // The first wait lets frames already in flight arrive before the count is taken; the
        // second checks that nothing more comes.
        pause(200);
        int sent = heli.frames.size();
        pause(400);
        assertEquals(sent, heli.frames.size());
        // resetStatics starts the app with one send credit, so it sends one frame more than the
        // helicopter granted; for example, 10 credits give 11 frames. The message shows
        // sendCredits if the assertion fails.
        assertEquals("credits " + BluetoothChat.sendCredits, heli.credits.get() + 1, sent);
    }

    @Test
    public void aFailedConnectionIsShownAndALaterTryConnects() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // launch, unlike start, does not clear the statics, so they are cleared here before the
        // adapter is switched off and the app's connection attempts fail.
        HeliTestSupport.resetStatics();
        shadowOf(adapter).setEnabled(false);
        // a paired device whose name is not known comes first, at the start and in the scan of
        // the paired devices that the 45th failure starts
        BluetoothDevice unnamed = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(unnamed).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothDevice heli = HeliTestSupport.pair(adapter, HeliTestSupport.ADDRESS, HeliUtils.appTitle);
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(unnamed, heli)));
        // With retryCount at 44, the next failure is the 45th.
        BluetoothChat.retryCount = 44;
        BluetoothChat chat = app.launch();
        // The helicopter is powered on, so the failure comes from the disabled adapter and not
        // from a missing helicopter.
        app.fly("MINI-HELI");
        await(() -> BluetoothChat.waitLabel.getText().toString().contains("ready & paired"));
        // The count ends below the 44 it started at, which only the app's failure handling can
        // have changed.
        assertTrue(BluetoothChat.retryCount < 44);
        assertEquals(label(chat, R.string.title_not_connected), BluetoothChat.connectedLabel.getText().toString());
        assertFalse(BluetoothChat.connected);

        // Switching the adapter back on lets a later attempt connect without the activity being
        // started again.
        shadowOf(adapter).setEnabled(true);
        HeliTestSupport.awaitConnected();
        assertEquals(label(chat, R.string.title_connected), BluetoothChat.connectedLabel.getText().toString());
    }
}
