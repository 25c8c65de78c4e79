/*
 * Robolectric test of the countdown screen. A Bluetooth ACL_CONNECTED broadcast makes the running
 * app start ConnectLabel. The test builds that activity from the intent, watches its seconds count
 * down and checks that the app's connection finishes it and sends the user back to BluetoothChat.
 * tearDown cancels the countdown's timer before destroying it, then finishes the app.
 */
package com.talsarix.android.iSuperHeli;

import static com.talsarix.android.iSuperHeli.HeliTestSupport.await;
import static com.talsarix.android.iSuperHeli.HeliTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land")
public class CountdownTest {

    private final HeliTestSupport app = new HeliTestSupport();
    /**
     * Built by the test itself rather than by the app's controller, so tearDown has to destroy it.
     */
    private ActivityController<ConnectLabel> countdown;

    @After
    public void tearDown() {
        if (countdown != null) {
            countdown.get().mTimer.cancel();
            countdown.pause().stop().destroy();
        }
        app.finish();
    }

    /**
     * Sends the same broadcast the system sends for a new link, then runs the main looper so the
     * app's receiver handles it.
     */
    private static void linkAppears() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        idle();
    }

    @Test
    public void aBluetoothLinkOpensTheCountdownUntilTheAppConnects() {
        BluetoothChat chat = app.start(null);
        linkAppears();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ConnectLabel.class.getName(), intent.getComponent().getClassName());
        countdown = Robolectric.buildActivity(ConnectLabel.class, intent).setup();
        // A second link event while the countdown is open starts no further activity.
        linkAppears();
        assertNull(shadowOf(chat).getNextStartedActivity());

        TextView seconds = countdown.get().findViewById(R.id.textViewForWait);
        // The countdown shows 19 and then 18 seconds.
        await(() -> "19".equals(seconds.getText().toString()));
        await(() -> "18".equals(seconds.getText().toString()));

        // Powering the helicopter on lets the app connect, which ends the countdown.
        app.fly("MINI-HELI");
        await(() -> shadowOf(countdown.get()).peekNextStartedActivity() != null);
        assertTrue(countdown.get().isFinishing());
        assertFalse(ConnectLabel.active);
        Intent back = shadowOf(countdown.get()).getNextStartedActivity();
        assertEquals(BluetoothChat.class.getName(), back.getComponent().getClassName());

        // the connected message clears bondedConnect; the link event sets it again 16.5 s after it came
        HeliTestSupport.awaitConnected();
        // Advances the looper's clock 16.5 s, so the task the link event posted can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16500));
        assertTrue(BluetoothChat.bondedConnect);
    }
}
