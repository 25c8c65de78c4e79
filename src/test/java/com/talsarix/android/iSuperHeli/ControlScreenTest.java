/*
 * Robolectric tests of the control screen's touch areas and buttons, with the helicopter left off
 * (start(null)), so only the app's own state changes. Drags are dispatched in screen coordinates:
 * x 100 is the throttle slider, around x 700 is the joystick and y 600 is the trim slider. Results
 * are read from BluetoothChat's static fields and from the AbsoluteLayout positions of the knobs.
 */
package com.talsarix.android.iSuperHeli;

import static com.talsarix.android.iSuperHeli.HeliTestSupport.await;
import static com.talsarix.android.iSuperHeli.HeliTestSupport.background;
import static com.talsarix.android.iSuperHeli.HeliTestSupport.click;
import static com.talsarix.android.iSuperHeli.HeliTestSupport.drag;
import static com.talsarix.android.iSuperHeli.HeliTestSupport.pause;
import static com.talsarix.android.iSuperHeli.HeliTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land")
public class ControlScreenTest {

    private final HeliTestSupport app = new HeliTestSupport();

    @After
    public void tearDown() {
        app.finish();
    }

    /**
     * Knob positions live in AbsoluteLayout params as plain x and y, so the cast is needed to read
     * them.
     */
    private static AbsoluteLayout.LayoutParams params(View view) {
        return (AbsoluteLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void throttleDragMovesKnobAndLabel() {
        BluetoothChat chat = app.start(null);
        // The knob's starting y is its bottom position, and any throttle raise moves it to a
        // smaller y.
        int bottom = params(BluetoothChat.mainMotorView).y;
        drag(chat, 100, 500, 100, 200, false);
        int y = params(BluetoothChat.mainMotorView).y;
        assertTrue(y < bottom);
        // The throttle value is derived from the knob's y through HeliUtils.knobYToMotor, so the
        // value and the knob cannot disagree.
        assertEquals(HeliUtils.knobYToMotor(y), BluetoothChat.mainMotorValue);
        assertTrue(BluetoothChat.mainMotorValue > 128);
        // While the throttle finger is still held, the app's paused flag is set.
        assertTrue(BluetoothChat.paused);
        // The label shows the value relative to 128, the idle throttle; for example, a value of
        // 150 shows "22".
        assertEquals(String.valueOf(BluetoothChat.mainMotorValue - 128), BluetoothChat.mainMotorLabel.getText().toString());
    }

    @Test
    public void joystickDragSetsPitchAndRollAndReleaseRecentres() {
        BluetoothChat chat = app.start(null);
        // The drag goes left 100 and up 50 from the joystick's centre and is not released.
        drag(chat, 700, 300, 600, 250, false);
        // left of centre raises pitch above the trim, up raises roll above 64
        assertTrue(BluetoothChat.pitchChannel > BluetoothChat.baseChannel);
        assertTrue(BluetoothChat.rollChannel > 64);
        assertTrue(BluetoothChat.sensorLocked);
        // The release recentres everything: pitch returns to the trim, roll to 64, the thumb to
        // thumbCenterX, and sensorLocked is cleared.
        drag(chat, 600, 250, 800, 400, true);
        assertEquals(BluetoothChat.baseChannel, BluetoothChat.pitchChannel);
        assertEquals(64, BluetoothChat.rollChannel);
        assertFalse(BluetoothChat.sensorLocked);
        assertEquals(HeliUtils.thumbCenterX, params(BluetoothChat.touchMotor.thumb).x);
    }

    @Test
    public void joystickPastItsEdgesClampsTheChannels() {
        BluetoothChat chat = app.start(null);
        // The drag goes far right and down, past the joystick's edges. Pitch clamps 51 below the
        // trim but not under 0 (64 gives 13), roll clamps at 2, and the thumb stops at thumbMaxY.
        drag(chat, 700, 100, 950, 505, false);
        assertEquals(Math.max(0, BluetoothChat.baseChannel - 51), BluetoothChat.pitchChannel);
        assertEquals(2, BluetoothChat.rollChannel);
        assertEquals(HeliUtils.thumbMaxY, params(BluetoothChat.touchMotor.thumb).y);
    }

    @Test
    public void trimDragStoresBaseChannelAndShowsOffset() {
        BluetoothChat chat = app.start(null);
        // With no stored trim, baseChannel starts at 64.
        assertEquals(64, BluetoothChat.baseChannel);
        // A rightward drag of 60 along the trim slider lowers baseChannel, and pitch follows it
        // because the joystick is at rest.
        drag(chat, 400, 600, 460, 600, false);
        assertTrue(BluetoothChat.baseChannel < 64);
        assertEquals(BluetoothChat.baseChannel, BluetoothChat.pitchChannel);
        assertEquals(BluetoothChat.baseChannel, SettingsDbHelper.getFineValue(BluetoothChat.database));
        // The toast reads the offset from 64; for example, a trim of 60 shows "Offset:4". The text
        // is read through reflection from the shadow's "text" field.
        assertEquals("Offset:" + (64 - BluetoothChat.baseChannel),
                ReflectionHelpers.getField(shadowOf(BluetoothChat.offsetToast), "text"));
        // the stored trim places the knob on the next layout pass
        int x = params(BluetoothChat.fineMotor.knob).x;
        // A pause and resume forces a new layout pass, and the knob is placed again from the
        // stored trim, within 8 pixels of where the drag left it.
        app.controller.pause().resume();
        assertEquals(x, params(BluetoothChat.fineMotor.knob).x, 8);
    }

    @Test
    public void twoFingersReachTwoAreas() {
        BluetoothChat chat = app.start(null);
        // Every event of the gesture shares this down time, as one two-finger gesture must.
        long t = SystemClock.uptimeMillis();
        chat.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_DOWN, 1, 100, 500, 0, 0));
        // The second finger joins on the joystick while the first stays on the throttle.
        chat.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_2_DOWN, 2, 100, 500, 700, 300));
        // Four moves bring the throttle finger from y 500 to 260 in steps of 60, and the joystick
        // finger from (700, 300) to (600, 260).
        for (int i = 1; i <= 4; i++) {
            chat.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 2, 100, 500 - 60 * i, 700 - 25 * i, 300 - 10 * i));
        }
        idle();
        assertTrue(BluetoothChat.mainMotorValue > 128);
        assertTrue(BluetoothChat.pitchChannel > BluetoothChat.baseChannel);
        assertTrue(BluetoothChat.rollChannel > 64);

        // the joystick finger lifts, and the throttle finger's next move still moves the knob
        chat.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_2_UP, 2, 100, 260, 600, 260));
        int y = params(BluetoothChat.mainMotorView).y;
        chat.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, 300, 0));
        // The move goes from y 260 to 300, that is 40 downward, and the knob must follow by the
        // same 40 pixels.
        assertEquals(y + 40, params(BluetoothChat.mainMotorView).y);
    }

    /**
     * Builds one event with count pointers, ids 0 and 1 in order; with a count of 1 only (x0, y0)
     * is used. The trailing obtain arguments set meta state, buttons, device, edge flags, source
     * and flags to 0 and both precisions to 1.
     */
    private static MotionEvent twoFingers(long t, int action, int count, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        float[][] xy = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
        }
        return MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void safeButtonRampsThrottleDownAndPressAgainEndsIt() {
        BluetoothChat chat = app.start(null);
        // The throttle is raised above 133 first, so the ramp down has a distance to cover.
        drag(chat, 100, 500, 100, 380, false);
        assertTrue(BluetoothChat.mainMotorValue > 133);
        // The first press shows safe1 while the throttle ramps down. The background returns to
        // safe once the ramp is done, with the throttle at the idle 128.
        click(chat.safeButton);
        assertEquals(R.drawable.safe1, background(chat.safeButton));
        await(() -> background(chat.safeButton) == R.drawable.safe);
        assertEquals(128, BluetoothChat.mainMotorValue);
        assertEquals("0", BluetoothChat.mainMotorLabel.getText().toString());

        drag(chat, 100, 500, 100, 200, false);
        int high = BluetoothChat.mainMotorValue;
        // A second press while the ramp runs ends it: stopping is false, and 300 ms later the
        // throttle is still within 4 of where it was.
        click(chat.safeButton);
        click(chat.safeButton);
        assertFalse(BluetoothChat.stopping);
        assertEquals(R.drawable.safe, background(chat.safeButton));
        pause(300);
        assertTrue(BluetoothChat.mainMotorValue > high - 5);
    }

    @Test
    public void stopButtonPutsThrottleKnobBackAtTheBottom() {
        BluetoothChat chat = app.start(null);
        drag(chat, 100, 500, 100, 200, false);
        click(chat.findViewById(R.id.stopbutton));
        // The stop button drops the knob straight to mainKnobMaxY and clears paused, with no ramp.
        assertEquals(HeliUtils.mainKnobMaxY, params(BluetoothChat.mainMotorView).y);
        assertEquals("0", BluetoothChat.mainMotorLabel.getText().toString());
        assertFalse(BluetoothChat.paused);
    }
}
