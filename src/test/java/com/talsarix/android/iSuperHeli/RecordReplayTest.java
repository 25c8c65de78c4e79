/*
 * Robolectric tests of flight recording and replay. The learn button asks for a name, and the app
 * records channel values while connected. Each saved recording is a list of strings in groups of
 * four: a count, then pitch, roll and throttle. ReplayList shows the saved names; tapping a name
 * opens a dialog whose positive button replays, neutral cancels and negative deletes. A progress
 * dialog runs during a replay, and its positive button stops it.
 */
package com.talsarix.android.iSuperHeli;

import static com.talsarix.android.iSuperHeli.HeliTestSupport.await;
import static com.talsarix.android.iSuperHeli.HeliTestSupport.background;
import static com.talsarix.android.iSuperHeli.HeliTestSupport.click;
import static com.talsarix.android.iSuperHeli.HeliTestSupport.drag;
import static com.talsarix.android.iSuperHeli.HeliTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import helicopter.Helicopter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land")
public class RecordReplayTest {

    private final HeliTestSupport app = new HeliTestSupport();
    /**
     * Built by the test from the play button's intent, so tearDown destroys it.
     */
    private ActivityController<ReplayList> replayList;

    @After
    public void tearDown() {
        // The replay flag is cleared before the list activity and the app are torn down.
        BluetoothChat.replaying = false;
        if (replayList != null) {
            replayList.pause().stop().destroy();
        }
        app.finish();
    }

    /** Presses record, types the name and confirms it. */
    private static void recordAs(BluetoothChat chat, String name) {
        // The learn button opens secondaryDialog, whose nameInput takes the name before the
        // positive button confirms it.
        click(BluetoothChat.learnButton);
        chat.nameInput.setText(name);
        press(chat.secondaryDialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void recordAsksForANewNameAndSavesTheFlightsRuns() {
        BluetoothChat chat = app.startConnected();
        // A blank name opens the suggestion dialog instead of starting a recording.
        recordAs(chat, "  ");
        assertTrue(chat.suggestionDialog.isShowing());
        // The input keeps at most 10 characters, so "twelve chars" becomes "twelve cha".
        chat.nameInput.setText("twelve chars");
        assertEquals("twelve cha", chat.nameInput.getText().toString());
        assertFalse(BluetoothChat.recording);
        assertEquals("record", BluetoothChat.learnButton.getTag());

        recordAs(chat, "hover");
        assertTrue(BluetoothChat.recording);
        // While recording, the button's background alternates between learn and recordstop, so the
        // test waits to see both.
        await(() -> background(BluetoothChat.learnButton) == R.drawable.learn);
        await(() -> background(BluetoothChat.learnButton) == R.drawable.recordstop);
        drag(chat, 100, 500, 100, 300, true);
        int throttle = BluetoothChat.mainMotorValue;
        // The test waits for one group of four entries with the new throttle, then for a second
        // group after the joystick moves.
        await(() -> BluetoothChat.recordList.size() >= 4);
        drag(chat, 700, 300, 600, 250, false);
        int pitch = BluetoothChat.pitchChannel;
        int roll = BluetoothChat.rollChannel;
        await(() -> BluetoothChat.recordList.size() >= 8);
        // The pause lets the held joystick values be recorded once more before the recording
        // stops.
        HeliTestSupport.pause(200);
        click(BluetoothChat.learnButton);
        assertFalse(BluetoothChat.recording);
        assertEquals("record", BluetoothChat.learnButton.getTag());

        ArrayList runs = SettingsDbHelper.loadReplay(BluetoothChat.database, "hover");
        // The saved list must split into whole groups of four, and the last group's three values
        // must be those of the final drags.
        assertEquals(0, runs.size() % 4);
        List<String> last = new ArrayList<>();
        for (Object entry : runs.subList(runs.size() - 3, runs.size())) {
            last.add(entry.toString());
        }
        assertEquals(Arrays.asList(String.valueOf(pitch), String.valueOf(roll), String.valueOf(throttle)), last);
        // The held values lasted several ticks, so the last group's count is above 1.
        assertTrue(Integer.parseInt(runs.get(runs.size() - 4).toString()) > 1);

        // A name already saved opens the suggestion dialog again, and no recording starts.
        recordAs(chat, "hover");
        assertTrue(chat.suggestionDialog.isShowing());
        assertFalse(BluetoothChat.recording);
    }

    private ListView openReplayList(BluetoothChat chat) {
        click(chat.findViewById(R.id.playbutton));
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ReplayList.class.getName(), intent.getComponent().getClassName());
        replayList = Robolectric.buildActivity(ReplayList.class, intent).setup();
        return replayList.get().findViewById(R.id.MyListView);
    }

    /**
     * Taps the row and returns the dialog that the tap opened.
     */
    private static AlertDialog tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void replaySendsTheRecordedValuesInOrderThenRampsDown() {
        BluetoothChat chat = app.startConnected();
        Helicopter heli = app.helicopter;
        SettingsDbHelper.saveReplay(BluetoothChat.database, "loop",
                new ArrayList<>(Arrays.asList("3", "70", "80", "150", "2", "60", "50", "140")));
        ListView list = openReplayList(chat);
        assertEquals("loop", list.getAdapter().getItem(0));

        press(tap(list, 0), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ReplayList.progressDialog.isShowing());
        // The progress dialog closes when the replay ends, and stopping clears after the ramp down
        // that follows.
        await(() -> !ReplayList.progressDialog.isShowing());
        await(() -> !BluetoothChat.stopping);
        int start = 0;
        // Frames sent before the replay are skipped; the first frame with pitch 70 is where the
        // replay starts.
        while (heli.frames.get(start).pitch != 70) {
            start++;
        }
        // The first group gives three frames in a row, and the frame after them carries the second
        // group's values.
        int[][] expected = {{70, 80, 150}, {70, 80, 150}, {70, 80, 150}, {60, 50, 140}};
        for (int i = 0; i < expected.length; i++) {
            Helicopter.Frame frame = heli.frames.get(start + i);
            assertEquals(Arrays.toString(expected[i]), Arrays.toString(new int[] {frame.pitch, frame.roll, frame.throttle}));
        }
        // After the replay, the ramp down leaves the throttle at the idle 128.
        assertEquals(128, BluetoothChat.mainMotorValue);
    }

    @Test
    public void stopEndsAReplayEarly() {
        BluetoothChat chat = app.startConnected();
        SettingsDbHelper.saveReplay(BluetoothChat.database, "long",
                new ArrayList<>(Arrays.asList("1000", "70", "80", "150")));
        press(tap(openReplayList(chat), 0), DialogInterface.BUTTON_POSITIVE);
        await(() -> BluetoothChat.replayIndex > 0);
        // The progress dialog's positive button stops the replay and closes the dialog.
        press(ReplayList.progressDialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(BluetoothChat.replaying);
        assertFalse(ReplayList.progressDialog.isShowing());
    }

    @Test
    public void deleteTakesTheNameAwayAndCancelKeepsIt() {
        BluetoothChat chat = app.start(null);
        SettingsDbHelper.saveReplay(BluetoothChat.database, "first", new ArrayList<>(Arrays.asList("1", "64", "64", "128")));
        SettingsDbHelper.saveReplay(BluetoothChat.database, "second", new ArrayList<>(Arrays.asList("1", "64", "64", "128")));
        ListView list = openReplayList(chat);
        assertEquals(2, list.getAdapter().getCount());

        // The neutral button leaves both names in place, and the negative button deletes the
        // tapped one, so loadReplay then returns null for it.
        press(tap(list, 0), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(2, list.getAdapter().getCount());

        press(tap(list, 0), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("second", list.getAdapter().getItem(0));
        assertNull(SettingsDbHelper.loadReplay(BluetoothChat.database, "first"));
    }
}
