/*
 * Robolectric tests of DeviceListActivity, opened from the control screen's Scan menu.
 * openDeviceList sets up the paired devices, launches the app, clicks the menu item and builds the
 * list activity from the intent that the app started for a result. The tests drive discovery with
 * ACTION_FOUND and ACTION_DISCOVERY_FINISHED broadcasts and tap rows. The first test hands the
 * chosen address back to BluetoothChat through receiveResult and waits for the connection; the
 * second checks the empty messages.
 */
package com.talsarix.android.iSuperHeli;

import static com.talsarix.android.iSuperHeli.HeliTestSupport.click;
import static com.talsarix.android.iSuperHeli.HeliTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land")
public class DeviceListTest {

    private final HeliTestSupport app = new HeliTestSupport();
    /**
     * Built by the test from the started intent, so tearDown destroys it.
     */
    private ActivityController<DeviceListActivity> list;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @After
    public void tearDown() {
        if (list != null) {
            list.pause().stop().destroy();
        }
        app.finish();
    }

    /**
     * Gets the adapter's device for the address and sets its name and bond state on the shadow; a
     * null name gives a device without a name.
     */
    private BluetoothDevice device(String address, String name, int bondState) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        return device;
    }

    /**
     * Broadcasts a discovery hit for the device and runs the looper so the list's receiver adds
     * it.
     */
    private static void found(BluetoothDevice device) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
    }

    private static void discoveryEnds() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
    }

    /** The app with these paired devices, and its Scan menu's device list open. */
    private ShadowActivity.IntentForResult openDeviceList(Set<BluetoothDevice> paired) {
        // The statics are cleared and the adapter is set up before launch, because launch does not
        // do either itself.
        HeliTestSupport.resetStatics();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(paired);
        BluetoothChat chat = app.launch();
        shadowOf(chat).clickMenuItem(R.id.scan);
        // The request is returned so a test can later deliver a result to the app for this same
        // intent.
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), request.intent.getComponent().getClassName());
        list = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup();
        return request;
    }

    @Test
    public void scanFindsTheHelicopterAndATapConnectsToIt() {
        Set<BluetoothDevice> paired = new HashSet<>();
        paired.add(device("00:11:22:33:44:01", "Headset", BluetoothDevice.BOND_BONDED));
        paired.add(device("00:11:22:33:44:03", null, BluetoothDevice.BOND_BONDED));
        paired.add(device("00:11:22:33:44:02", HeliUtils.productTitle, BluetoothDevice.BOND_BONDED));
        ShadowActivity.IntentForResult request = openDeviceList(paired);
        DeviceListActivity activity = list.get();
        // Of the three paired devices, only the one named productTitle is listed, as a row of its
        // name, a newline and its address.
        assertEquals(1, DeviceListActivity.pairedDevicesAdapter.getCount());
        assertEquals(HeliUtils.productTitle + "\n00:11:22:33:44:02", DeviceListActivity.pairedDevicesAdapter.getItem(0));

        View scan = activity.findViewById(R.id.button_scan);
        // Starting a scan hides the button, changes the title to the scanning text and starts the
        // adapter's discovery.
        click(scan);
        assertEquals(View.GONE, scan.getVisibility());
        assertEquals(activity.getString(R.string.scanning), activity.getTitle().toString());
        assertTrue(adapter.isDiscovering());

        found(device("00:11:22:33:44:02", HeliUtils.productTitle, BluetoothDevice.BOND_BONDED));
        found(device(HeliTestSupport.ADDRESS, HeliUtils.appTitle, BluetoothDevice.BOND_NONE));
        // After discovery ends, the title returns to the select-device text. The found devices
        // produce one new row; the bonded device found again is already among the paired rows.
        discoveryEnds();
        assertEquals(activity.getString(R.string.select_device), activity.getTitle().toString());
        assertEquals(1, activity.newDevicesAdapter.getCount());

        ListView rows = activity.findViewById(R.id.new_devices);
        // Tapping the row finishes the list with RESULT_OK and the device address in
        // EXTRA_DEVICE_ADDRESS.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(HeliTestSupport.ADDRESS, result.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));

        app.fly("MINI-HELI");
        // The helicopter is powered on before the result is delivered, so the connection that the
        // result starts can succeed.
        shadowOf(app.controller.get()).receiveResult(request.intent, Activity.RESULT_OK, result);
        HeliTestSupport.awaitConnected();
    }

    @Test
    public void nothingPairedOrFoundIsSaid() {
        openDeviceList(Collections.emptySet());
        DeviceListActivity activity = list.get();
        // With nothing paired, the list's first item is the none_paired message instead of a
        // device.
        assertEquals(activity.getString(R.string.none_paired), DeviceListActivity.pairedDevicesAdapter.getItem(0));
        click(activity.findViewById(R.id.button_scan));
        // Discovery ends without any ACTION_FOUND, so the new-devices list holds only the
        // none_found message.
        discoveryEnds();
        assertEquals(1, activity.newDevicesAdapter.getCount());
        assertEquals(activity.getString(R.string.none_found), activity.newDevicesAdapter.getItem(0));

        // a tap on either message is no device
        for (int id : new int[] {R.id.paired_devices, R.id.new_devices}) {
            ListView rows = activity.findViewById(id);
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        }
        // Taps on the message rows set no result, so the activity stays open.
        assertFalse(activity.isFinishing());
    }
}
