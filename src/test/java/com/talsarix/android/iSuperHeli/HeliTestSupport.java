package com.talsarix.android.iSuperHeli;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talsarix.android.layout.MainMotorLayout;
import com.talsarix.android.layout.TouchMotorLayout;

import helicopter.Helicopter;

import java.io.IOException;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

/** Starts the app as Android does, with the helicopter stand-in paired, and clears what the app keeps in statics. */
final class HeliTestSupport {

    static final String ADDRESS = "00:11:22:33:44:55";

    ActivityController<BluetoothChat> controller;
    Helicopter helicopter;

    /** Bluetooth on, the helicopter paired under the app's name, the app started. */
    BluetoothChat start(String modelName) {
        resetStatics();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        pair(adapter, ADDRESS, HeliUtils.appTitle);
        BluetoothChat chat = launch();
        if (modelName != null) {
            fly(modelName);
        }
        return chat;
    }

    /** The launcher activity through its life cycle, on a phone with an accelerometer. */
    BluetoothChat launch() {
        controller = Robolectric.buildActivity(BluetoothChat.class);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        return controller.setup().get();
    }

    /** Powers the helicopter on; it answers the app's next socket. */
    void fly(String modelName) {
        helicopter = new Helicopter(modelName);
        helicopter.start();
    }

    BluetoothChat startConnected() {
        BluetoothChat chat = start("MINI-HELI");
        awaitConnected();
        return chat;
    }

    /** Connected, and the screen told so. */
    static void awaitConnected() {
        await(() -> BluetoothChat.connected && !BluetoothChat.waitShown);
    }

    static BluetoothDevice pair(BluetoothAdapter adapter, String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            pause(10);
        }
        idle();
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Real time, for the app's and the helicopter's threads; SystemClock.sleep only moves Robolectric's clock. */
    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A one-finger drag on the screen, in screen coordinates. */
    static void drag(BluetoothChat chat, int fromX, int fromY, int toX, int toY, boolean release) {
        long t = SystemClock.uptimeMillis();
        chat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            chat.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
        }
        if (release) {
            chat.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, toX, toY, 0));
        }
        idle();
    }

    /** The drawable resource that a view's background was made from. */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** Ends the app and the helicopter, and waits for the threads that they leave. */
    void finish() {
        if (helicopter != null) {
            helicopter.land();
        }
        // the link's far end closes, so that the app's reader thread ends before the next test
        BluetoothSocket socket = BluetoothChat.socket;
        if (socket != null) {
            try {
                shadowOf(socket).getInputStreamFeeder().close();
            } catch (IOException ignored) {
            }
        }
        join(BluetoothReader.class);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        BluetoothChat.stopping = false;
        join(RampDownThread.class);
        idle();
    }

    private static void join(Class<? extends Thread> kind) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (kind.isInstance(thread)) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    static void resetStatics() {
        if (BluetoothChat.backgroundTimer != null) {
            BluetoothChat.backgroundTimer.cancel();
        }
        BluetoothChat.backgroundTimer = null;
        BluetoothChat.backgroundTask = null;
        BluetoothChat.instance = null;
        BluetoothChat.connected = false;
        BluetoothChat.connecting = false;
        BluetoothChat.socket = null;
        BluetoothChat.inputStream = null;
        BluetoothChat.outputStream = null;
        BluetoothChat.stopping = false;
        BluetoothChat.recording = false;
        BluetoothChat.replaying = false;
        BluetoothChat.paused = false;
        BluetoothChat.sensorLocked = false;
        BluetoothChat.sensorActive = false;
        BluetoothChat.rollInverted = false;
        BluetoothChat.bondedConnect = false;
        BluetoothChat.autoConnect = false;
        BluetoothChat.waitShown = true;
        BluetoothChat.retryCount = 0;
        BluetoothChat.recordList = null;
        BluetoothChat.replayIndex = 0;
        BluetoothChat.sendCredits = 1;
        ConnectLabel.active = false;
        ReplayList.progressDialog = null;
        HeliUtils.dbHelper = null;
        HeliUtils.database = null;
        MainMotorLayout.suppressMove = false;
        TouchMotorLayout.isActive = false;
        TouchMotorLayout.pointerState = 0;
    }
}
