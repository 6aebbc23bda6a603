/* Replaces the device picker of the Bluetooth serial library app.akexorcist.bluetoothspp. */
package app.akexorcist.bluetoothspp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists paired Bluetooth devices, adding any that a discovery scan finds while skipping identical
 * rows; the receiver is registered in onCreate and unregistered in onDestroy, and tapping a row
 * stops discovery and returns its address as an OK result.
 */
public class DeviceList extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ArrayAdapter<String> devices;
    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            add(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        this.devices = new ArrayAdapter<>(this, R.layout.device_name);
        ListView list = findViewById(R.id.list_devices);
        list.setAdapter(this.devices);
        for (BluetoothDevice device : this.adapter.getBondedDevices()) {
            add(device);
        }
        // Each row is "name\naddress"; the address is its last 17 characters.
        list.setOnItemClickListener((parent, view, position, id) -> {
            this.adapter.cancelDiscovery();
            String row = this.devices.getItem(position);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, row.substring(row.length() - 17)));
            finish();
        });
        registerReceiver(this.foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        findViewById(R.id.button_scan).setOnClickListener(v -> this.adapter.startDiscovery());
    }

    private void add(BluetoothDevice device) {
        String row = device.getName() + "\n" + device.getAddress();
        if (this.devices.getPosition(row) < 0) {
            this.devices.add(row);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.adapter.cancelDiscovery();
        unregisterReceiver(this.foundReceiver);
    }
}
