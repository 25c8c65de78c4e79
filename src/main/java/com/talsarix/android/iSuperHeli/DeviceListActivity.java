/*
 * Fills two lists, paired devices and devices found by discovery, and hands taps on either list to
 * one DeviceSelectListener. Paired devices are kept only when their lowercased, trimmed name
 * equals HeliUtils.appTitle or productTitle. DiscoveryReceiver is registered in onCreate for
 * ACTION_FOUND and ACTION_DISCOVERY_FINISHED and unregistered in onDestroy. doDiscovery is static
 * and takes the activity as an argument, so the scan button's listener can call it.
 */
package com.talsarix.android.iSuperHeli;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.Iterator;
import java.util.Set;

/**
 * Lists the paired helicopters and the devices detected in the area
 * after discovery.
 */
public class DeviceListActivity extends Activity
{
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    BluetoothAdapter bluetoothAdapter;

    private AdapterView.OnItemClickListener deviceClickListener = new DeviceSelectListener(this);

    /**
     * Static so other classes can reach the paired list; each onCreate replaces it with a new
     * adapter.
     */
    public static ArrayAdapter pairedDevicesAdapter;

    ArrayAdapter newDevicesAdapter;

    private final BroadcastReceiver discoveryReceiver = new DiscoveryReceiver(this);

    // Starts device discovery, restarting it if it is already running
    static void doDiscovery(DeviceListActivity activity)
    {
        // The spinner only shows because onCreate requested FEATURE_INDETERMINATE_PROGRESS.
        activity.setProgressBarIndeterminateVisibility(true);
        activity.setTitle(R.string.scanning);
        activity.findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

        // Cancelling first makes a tap during a running scan start it over.
        if (activity.bluetoothAdapter.isDiscovering())
        {
            activity.bluetoothAdapter.cancelDiscovery();
        }

        activity.bluetoothAdapter.startDiscovery();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.device_list);

        // The caller gets RESULT_CANCELED unless a device is picked, for example when the user
        // presses Back.
        setResult(Activity.RESULT_CANCELED);

        Button scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new DiscoveryButtonListener(this));

        pairedDevicesAdapter = new ArrayAdapter(this, R.layout.device_name);
        newDevicesAdapter = new ArrayAdapter(this, R.layout.device_name);

        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesAdapter);
        pairedListView.setOnItemClickListener(deviceClickListener);

        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(newDevicesAdapter);
        newDevicesListView.setOnItemClickListener(deviceClickListener);

        // One receiver is registered under two filters; the single unregisterReceiver call in
        // onDestroy removes both.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        this.registerReceiver(discoveryReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(discoveryReceiver, filter);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        Set pairedDevices = bluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0)
        {
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);

            Iterator iterator = pairedDevices.iterator();

            while (iterator.hasNext())
            {
                BluetoothDevice device = (BluetoothDevice) iterator.next();
                // String.valueOf turns a null name into the text "null", so toLowerCase cannot
                // throw. For example, " Heli " becomes "heli" before the comparison.
                String deviceName = String.valueOf(device.getName()).toLowerCase().trim();
                
                // Each entry is the name, a newline, then the address.
                if(HeliUtils.appTitle.equals(deviceName) || HeliUtils.productTitle.equals(deviceName))
                	pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
            }

        } else
        {
            // Reached only when no device is bonded at all. When devices are bonded but none has a
            // matching name, the list stays empty without this text.
            String noDevices = getResources().getText(R.string.none_paired).toString();

            pairedDevicesAdapter.add(noDevices);
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
        super.onAttachedToWindow();
	}

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Guards against onCreate having failed before bluetoothAdapter was assigned.
        if (bluetoothAdapter != null)
        {
            bluetoothAdapter.cancelDiscovery();
        }

        // Matches the two registerReceiver calls in onCreate.
        this.unregisterReceiver(discoveryReceiver);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        // Search and Home are swallowed. Back goes to the default handling, which finishes the
        // activity with the RESULT_CANCELED set in onCreate.
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_SEARCH:
        	return true;
            
        case KeyEvent.KEYCODE_HOME:
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
	}
}
