/*
 * The app's start under Robolectric, the host that stands in for Android here: Bluetooth on, the
 * helicopter stand-in paired under the name that the app looks for, and the launcher activity,
 * BluetoothChat, run through its life cycle as Android runs it, so that onResume connects by
 * itself. It prints the connection label and the throttle label as they change and the control
 * frames that the helicopter decodes, for a few seconds, then ends. Not part of the test run.
 */
package helicopter;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.TextView;

import com.talsarix.android.iSuperHeli.BluetoothChat;
import com.talsarix.android.iSuperHeli.HeliUtils;
import com.talsarix.android.iSuperHeli.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land")
public class HelicopterStart {

    @Test
    public void start() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(HeliUtils.appTitle);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        ActivityController<BluetoothChat> controller = Robolectric.buildActivity(BluetoothChat.class).setup();
        Helicopter helicopter = new Helicopter("MINI-HELI");
        helicopter.start();
        TextView connection = controller.get().findViewById(R.id.connectedLabel);
        String label = null;
        String throttle = null;
        int printed = 0;
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!connection.getText().toString().equals(label)) {
                label = connection.getText().toString();
                System.out.println("connection: " + label);
            }
            if (!BluetoothChat.mainMotorLabel.getText().toString().equals(throttle)) {
                throttle = BluetoothChat.mainMotorLabel.getText().toString();
                System.out.println("throttle: " + throttle);
            }
            while (printed < helicopter.frames.size()) {
                System.out.println("helicopter: " + helicopter.frames.get(printed++));
            }
            Thread.sleep(40);
        }
        helicopter.land();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
