/*
 * Drives a Bluetooth serial clock: once Bluetooth is on, it starts a BluetoothSPP service, opens
 * the DeviceList picker and connects to the device the user picks. onStart and onActivityResult
 * share one setup path (setupService, startService, setup), reached directly when Bluetooth is
 * already enabled or after the enable request succeeds. After setup, two buttons send text
 * commands: the picked time as "# HHMM !" and a radio-selected value as "@ N !". Connection
 * callbacks update the status label and toggle the connect button between connecting and
 * disconnecting.
 */
package app.jaldenia.singhaclock;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import app.akexorcist.bluetoothspp.BluetoothSPP;
import app.akexorcist.bluetoothspp.DeviceList;

public class MainActivity extends Activity {
    BluetoothSPP bt;
    Button btnConnect;
    Button btnSetTemp;
    TimePicker timepicker;
    TextView txtStatus;
    /**
     * Holds 24 or 12 and is changed only by the switch; it is read only when the time is sent.
     */
    int timeMode = 24;
    int tHour = 0;
    int tMin = 0;
    RadioButton r_off = null;
    RadioButton r_30 = null;
    RadioButton r_60 = null;
    RadioButton r_90 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // bt is created before the availability check, so it is non-null in onDestroy even when
        // finish() is called below.
        this.bt = new BluetoothSPP(this);
        this.timepicker = findViewById(R.id.timePicker1);
        this.timepicker.setIs24HourView(true);
        Switch stMode = findViewById(R.id.switch1);
        stMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The picker stays in 24-hour view, so a checked switch only changes how the hour
                // is converted at send time.
                MainActivity.this.timeMode = isChecked ? 12 : 24;
            }
        });
        if (!this.bt.isBluetoothAvailable()) {
            Toast.makeText(getApplicationContext(), "Bluetooth is not available", Toast.LENGTH_SHORT).show();
            // finish() does not leave onCreate, so the listeners and connect button below are
            // still registered.
            finish();
        }
        this.bt.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
            @Override
            public void onDataReceived(byte[] data, String message) {
                Toast.makeText(MainActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
        this.bt.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            @Override
            public void onDeviceDisconnected() {
                MainActivity.this.txtStatus.setText("Connect to \u2026 ");
                MainActivity.this.btnConnect.setText("Connect to Clock");
            }

            @Override
            public void onDeviceConnectionFailed() {
                Toast.makeText(MainActivity.this.getApplicationContext(), "Connection lost", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDeviceConnected(String name, String address) {
                // txtStatus is first looked up here, on connect, and the disconnect callback
                // reuses the reference.
                MainActivity.this.txtStatus = MainActivity.this.findViewById(R.id.txtConnectTo);
                MainActivity.this.txtStatus.setText("Connected to ... " + name);
                MainActivity.this.btnConnect.setText("disConnect");
            }
        });
        this.btnConnect = findViewById(R.id.btnConnect);
        this.btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 3 means a device is connected
                if (MainActivity.this.bt.getServiceState() == 3) {
                    MainActivity.this.bt.disconnect();
                    return;
                }
                Intent intent = new Intent(MainActivity.this.getApplicationContext(), DeviceList.class);
                // Request code 384 makes onActivityResult pass the picked device to connect.
                MainActivity.this.startActivityForResult(intent, 384);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.bt.stopService();
    }

    @Override
    public void onStart() {
        super.onStart();
        // If Bluetooth is off, setup waits for the 385 result. If it is on, the isServiceAvailable
        // check keeps later onStart calls from setting up the service again and reopening the
        // device list.
        if (!this.bt.isBluetoothEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 385);
        } else if (!this.bt.isServiceAvailable()) {
            this.bt.setupService();
            this.bt.startService(false);
            setup();
        }
    }

    /**
     * Binds the radio buttons and send handlers, then opens the device list at once, so the user
     * is asked for a device right after the service starts.
     */
    public void setup() {
        this.r_off = findViewById(R.id.radio0);
        this.r_30 = findViewById(R.id.radio1);
        this.r_60 = findViewById(R.id.radio2);
        this.r_90 = findViewById(R.id.radio3);
        Button btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.tHour = MainActivity.this.timepicker.getCurrentHour();
                MainActivity.this.tMin = MainActivity.this.timepicker.getCurrentMinute();
                // In 12-hour mode, 15 becomes 3, while 12 and 0 stay as they are.
                if (MainActivity.this.timeMode == 12 && MainActivity.this.tHour > 12) {
                    MainActivity.this.tHour -= 12;
                }
                // Time is sent as "# HHMM !"
                String minText = MainActivity.this.tMin < 10 ? "0" + MainActivity.this.tMin : String.valueOf(MainActivity.this.tMin);
                // Both parts are zero-padded to two digits. For example, 9:05 is sent as "# 0905
                // !" and 14:30 as "# 1430 !".
                if (MainActivity.this.tHour < 10) {
                    MainActivity.this.bt.send("# 0" + MainActivity.this.tHour + minText + " !");
                } else {
                    MainActivity.this.bt.send("# " + MainActivity.this.tHour + minText + " !");
                }
            }
        });
        this.btnSetTemp = findViewById(R.id.btnSetTemp);
        this.btnSetTemp.setOnClickListener(new View.OnClickListener() {
            // Reassigned on every click, so no earlier choice carries over.
            int timeTEMP = 0;

            @Override
            public void onClick(View v) {
                // Radio checks run in order 30, 60, 90. If none of these is checked, including
                // when the off option is selected, 0 is sent. For example, a checked 60 sends "@
                // 60 !".
                if (MainActivity.this.r_30.isChecked()) {
                    this.timeTEMP = 30;
                } else if (MainActivity.this.r_60.isChecked()) {
                    this.timeTEMP = 60;
                } else if (MainActivity.this.r_90.isChecked()) {
                    this.timeTEMP = 90;
                } else {
                    this.timeTEMP = 0;
                }
                MainActivity.this.bt.send("@ " + this.timeTEMP + " !");
            }
        });
        Intent intent = new Intent(getApplicationContext(), DeviceList.class);
        startActivityForResult(intent, 384);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // 384: device picked from the list, 385: Bluetooth enable request
        if (requestCode == 384) {
            // On any other result no connection is attempted.
            if (resultCode == RESULT_OK) {
                // The whole result Intent from DeviceList is passed to connect, and the success or
                // failure is reported through the connection listener.
                this.bt.connect(result);
            }
        } else if (requestCode == 385) {
            if (resultCode == RESULT_OK) {
                // This matches the onStart path: setupService runs before startService, then setup
                // wires the UI and opens the device list.
                this.bt.setupService();
                this.bt.startService(false);
                setup();
            } else {
                Toast.makeText(getApplicationContext(), "Bluetooth was not enabled.", Toast.LENGTH_SHORT).show();
                // Without Bluetooth the activity cannot work, so a refusal closes it.
                finish();
            }
        }
    }
}
