/* Replaces the Bluetooth serial library app.akexorcist.bluetoothspp: a serial link over RFCOMM. */
package app.akexorcist.bluetoothspp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

public class BluetoothSPP {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);
        void onDeviceDisconnected();
        void onDeviceConnectionFailed();
    }

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnDataReceivedListener dataListener;
    private BluetoothConnectionListener connectionListener;
    private boolean serviceAvailable;
    private volatile BluetoothSocket socket;

    /**
     * The context is ignored in this stub, while the library keeps it for its service.
     */
    public BluetoothSPP(Context context) {
    }

    public boolean isBluetoothAvailable() {
        return this.adapter != null;
    }

    public boolean isBluetoothEnabled() {
        return this.adapter != null && this.adapter.isEnabled();
    }

    /**
     * Only sets a flag in this stub, while the library builds its connection service here.
     */
    public void setupService() {
        this.serviceAvailable = true;
    }

    public boolean isServiceAvailable() {
        return this.serviceAvailable;
    }

    /** Only a serial-port peer (isAndroid false, as for the clock) is served here. */
    public void startService(boolean isAndroid) {
    }

    public void stopService() {
        this.serviceAvailable = false;
        disconnect();
    }

    public int getServiceState() {
        // Gives only 3 (connected) or 0 (none) in this stub, while the library also reports its
        // listening and connecting states.
        return this.socket != null ? 3 : 0;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        this.dataListener = listener;
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        this.connectionListener = listener;
    }

    public void connect(Intent data) {
        BluetoothDevice device = this.adapter.getRemoteDevice(data.getStringExtra(DeviceList.EXTRA_DEVICE_ADDRESS));
        new Thread(() -> run(device)).start();
    }

    private void run(BluetoothDevice device) {
        BluetoothSocket link;
        BufferedReader reader;
        try {
            link = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            this.adapter.cancelDiscovery();
            link.connect();
            reader = new BufferedReader(new InputStreamReader(link.getInputStream()));
        } catch (IOException e) {
            this.mainHandler.post(() -> this.connectionListener.onDeviceConnectionFailed());
            return;
        }
        this.socket = link;
        this.mainHandler.post(() -> this.connectionListener.onDeviceConnected(device.getName(), device.getAddress()));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String message = line;
                this.mainHandler.post(() -> this.dataListener.onDataReceived(message.getBytes(), message));
            }
        } catch (IOException e) {
            // The link dropped.
        }
        close(link);
    }

    /** Whoever closes the link first tells the listener. */
    private synchronized void close(BluetoothSocket link) {
        if (link == null || this.socket != link) {
            return;
        }
        this.socket = null;
        try {
            link.close();
        } catch (IOException e) {
            // Closed already.
        }
        this.mainHandler.post(() -> this.connectionListener.onDeviceDisconnected());
    }

    public void disconnect() {
        close(this.socket);
    }

    public void send(String text) {
        BluetoothSocket link = this.socket;
        if (link == null) {
            return;
        }
        try {
            link.getOutputStream().write(text.getBytes());
        } catch (IOException e) {
            close(link);
        }
    }
}
