/*
 * Tests tilt steering. Accelerometer events sent through Robolectric's SensorManager shadow move
 * pitchChannel away from baseChannel, and rollChannel away from 64, only when tilt is switched on,
 * the tilt is outside the dead zones and no finger is dragging on the controls. tilt() is
 * package-visible, so ScreensTest reuses it.
 */
package com.talsarix.android.iSuperHeli;

import static com.talsarix.android.iSuperHeli.HeliTestSupport.background;
import static com.talsarix.android.iSuperHeli.HeliTestSupport.click;
import static com.talsarix.android.iSuperHeli.HeliTestSupport.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land")
public class TiltTest {

    private final HeliTestSupport app = new HeliTestSupport();

    @After
    public void tearDown() {
        app.finish();
    }

    /** values[0] steers roll and values[1] pitch, on the accelerometer's scale of about 10. */
    static void tilt(float roll, float pitch) {
        // The event goes to every listener registered with the system SensorManager, so the
        // activity must already have registered before tilt() is called.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {roll, pitch, 9.8f})
                .setTimestamp(1)
                .build());
    }

    @Test
    public void tiltSteersPitchAndRollOutsideTheDeadZones() {
        BluetoothChat chat = app.start(null);
        int base = BluetoothChat.baseChannel;
        click(chat.tiltButton);
        // The flightcontrol1 background marks tilt as on.
        assertEquals(R.drawable.flightcontrol1, background(chat.tiltButton));

        tilt(0, 5);
        assertTrue(BluetoothChat.pitchChannel < base);
        tilt(0, -5);
        assertTrue(BluetoothChat.pitchChannel > base);
        // just past the dead zone's edge pitch starts at the trim, and full tilt reaches trim + 56
        tilt(0, -1.5f);
        // Pitch is allowed a tolerance of 1 here, since -1.5 is just past the edge of the dead
        // zone.
        assertEquals(base, BluetoothChat.pitchChannel, 1);
        tilt(0, -10);
        assertEquals(base + 56, BluetoothChat.pitchChannel);

        tilt(5, 0);
        // Roll is centred on 64, and a positive roll value drives it below the centre.
        assertTrue(BluetoothChat.rollChannel < 64);
        tilt(-5, 0);
        assertTrue(BluetoothChat.rollChannel > 64);

        // Since -1.5 is just past the edge of the dead zone, values of 1 and -1 fall inside it,
        // and both channels return to their centres.
        tilt(1, -1);
        assertEquals(base, BluetoothChat.pitchChannel);
        assertEquals(64, BluetoothChat.rollChannel);
    }

    @Test
    public void tiltOffOrAFingerOnTheControlsKeepsTheChannels() {
        BluetoothChat chat = app.start(null);
        tilt(5, 5);
        // With tilt off, even a strong tilt leaves both channels at their centres.
        assertEquals(BluetoothChat.baseChannel, BluetoothChat.pitchChannel);
        assertEquals(64, BluetoothChat.rollChannel);

        click(chat.tiltButton);
        // A drag on the controls sets the channels by touch, and a tilt sent during it must not
        // override them.
        drag(chat, 700, 300, 600, 250, false);
        int pitch = BluetoothChat.pitchChannel;
        int roll = BluetoothChat.rollChannel;
        tilt(5, 5);
        assertEquals(pitch, BluetoothChat.pitchChannel);
        assertEquals(roll, BluetoothChat.rollChannel);

        click(chat.tiltButton);
        // A second click switches tilt off again and brings back the flightcontrol background.
        assertEquals(R.drawable.flightcontrol, background(chat.tiltButton));
    }
}
