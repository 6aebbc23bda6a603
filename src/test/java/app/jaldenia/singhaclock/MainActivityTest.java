/*
 * Drives MainActivity under Robolectric against a shadowed Bluetooth adapter with one bonded
 * device named Clock. It covers startup with Bluetooth missing, off or on, device picking,
 * connecting, the frames the buttons write and the lines the clock sends back. connectClock chains
 * launch, answerDeviceList and a wait for the connected label. until polls because connecting and
 * reading run on a background thread that posts to the main looper.
 */
package app.jaldenia.singhaclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.bluetooth.*;
import android.content.Intent;
import android.os.Looper;
import android.widget.*;
import app.akexorcist.bluetoothspp.DeviceList;
import java.io.*;
import java.util.*;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothDevice clock = adapter.getRemoteDevice("00:11:22:33:44:55");
    ActivityController<MainActivity> controller;
    MainActivity activity;
    BluetoothSocket socket;

    /**
     * Shadow state must be set before setup(), which runs the activity's create and start; with
     * enabled false the activity first asks to enable Bluetooth rather than opening the device
     * list.
     */
    void launch(boolean enabled) throws IOException {
        shadowOf(adapter).setEnabled(enabled);
        shadowOf(clock).setName("Clock");
        shadowOf(adapter).setBondedDevices(Set.of(clock));
        socket = clock.createRfcommSocketToServiceRecord(UUID.randomUUID());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The scan broadcasts the already bonded clock again plus one new device; DeviceList drops the
     * duplicate row, so the list holds 2 rows with the clock first. Without pick the picker never
     * sets a result, so the activity receives RESULT_CANCELED and no intent.
     */
    ListView answerDeviceList(boolean pick) {
        var opened = shadowOf(activity).getNextStartedActivityForResult();
        var list = Robolectric.buildActivity(DeviceList.class, opened.intent).setup().get();
        ListView rows = list.findViewById(R.id.list_devices);
        list.findViewById(R.id.button_scan).performClick();
        for (BluetoothDevice found : List.of(clock, ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF"))) {
            list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (pick) {
            shadowOf(rows).performItemClick(0);
        }
        shadowOf(activity).receiveResult(opened.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return rows;
    }

    /**
     * Tries up to 300 times, 10 ms apart, so about 3 seconds, idling the main looper each round so
     * posts from the connection thread run; a null text compares as "null".
     */
    void until(String expected, Supplier<CharSequence> actual) throws InterruptedException {
        for (int i = 0; i < 300 && !expected.equals(String.valueOf(actual.get())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, String.valueOf(actual.get()));
    }

    CharSequence text(int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    void connectClock() throws Exception {
        launch(true);
        answerDeviceList(true);
        until("disConnect", () -> text(R.id.btnConnect));
    }

    /**
     * Reads every byte waiting in the output sink, so the result is only what this click wrote as
     * long as each earlier send was read too.
     */
    String sent(int button) throws IOException {
        activity.findViewById(button).performClick();
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        return new String(sink.readNBytes(sink.available()));
    }

    @Test
    public void withoutBluetoothTheActivityFinishes() {
        // Set after the field initializers ran, so only adapters fetched later, such as the one
        // inside the activity's BluetoothSPP, come back null.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Bluetooth is not available", getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void bluetoothOffAsksToEnableIt() throws Exception {
        // Canceled first, then OK: only the refusal finishes the activity and leaves the toast
        // checked below, and the accepted round goes on to open the device list.
        for (int answer : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            launch(false);
            var request = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(request.intent, answer, null);
            assertEquals(answer == Activity.RESULT_CANCELED, activity.isFinishing());
        }
        assertEquals("Bluetooth was not enabled.", getTextOfLatestToast());
        assertEquals(2, answerDeviceList(false).getCount());
    }

    @Test
    public void bluetoothOnOpensTheDeviceListAndBackConnectsNothing() throws Exception {
        launch(true);
        for (int id = R.id.imageView2; id <= R.id.imageView1; id++) {
            assertNotNull(activity.findViewById(id));
        }
        answerDeviceList(false);
        // Backing out of the picker gives RESULT_CANCELED, so no connect starts and the stub
        // reports 0 for no socket.
        assertEquals(0, activity.bt.getServiceState());
    }

    @Test
    public void pickingTheClockConnectsAndTheButtonDisconnects() throws Exception {
        connectClock();
        assertEquals("Connected to ... Clock", text(R.id.txtConnectTo).toString());
        activity.findViewById(R.id.btnConnect).performClick();
        until("Connect to \u2026 ", () -> text(R.id.txtConnectTo));
        assertEquals("Connect to Clock", text(R.id.btnConnect).toString());
        activity.findViewById(R.id.btnConnect).performClick();
        // Makes the next connect attempt throw, which the stub reports as a failed connection and
        // the activity shows as a "Connection lost" toast.
        shadowOf(socket).setConnectException(new IOException());
        answerDeviceList(true);
        until("Connection lost", () -> getTextOfLatestToast());
    }

    @Test
    public void buttonsSendTheTimeAndTheTimer() throws Exception {
        connectClock();
        TimePicker picker = activity.findViewById(R.id.timePicker1);
        // The switch is on from the third entry, where 15:30 becomes 0330 while 12:10 and 00:10
        // stay 1210 and 0010; every frame is "# ", four zero-padded digits and " !".
        int[] times = {905, 1430, 1530, 1210, 10};
        String[] frames = {"# 0905 !", "# 1430 !", "# 0330 !", "# 1210 !", "# 0010 !"};
        for (int i = 0; i < times.length; i++) {
            ((Switch) activity.findViewById(R.id.switch1)).setChecked(i >= 2);
            picker.setCurrentHour(times[i] / 100);
            picker.setCurrentMinute(times[i] % 100);
            assertEquals(frames[i], sent(R.id.btnSend));
        }
        RadioGroup timer = activity.findViewById(R.id.radioGroup1);
        // radio0 to radio3 are taken as consecutive ids and send 0, 30, 60 and 90; with none
        // checked the frame carries 0.
        for (int radio = R.id.radio0; radio <= R.id.radio3; radio++) {
            timer.check(radio);
            assertEquals("@ " + 30 * (radio - R.id.radio0) + " !", sent(R.id.btnSetTemp));
        }
        timer.clearCheck();
        assertEquals("@ 0 !", sent(R.id.btnSetTemp));
    }

    @Test
    public void linesFromTheClockShowAndLeavingClosesTheLink() throws Exception {
        connectClock();
        // The stub's readLine strips the CR LF, and the activity shows the bare line as a toast.
        shadowOf(socket).getInputStreamFeeder().write("Timer done\r\n".getBytes());
        until("Timer done", () -> getTextOfLatestToast());
        controller.destroy();
        assertFalse(socket.isConnected());
    }
}
