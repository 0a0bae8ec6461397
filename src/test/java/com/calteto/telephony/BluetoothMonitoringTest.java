/*
 * Feeds Bluetooth discovery broadcasts and LE scan callbacks into a started CTelephony and checks
 * what it shows and appends to its log view. Each test starts from a fresh Device with the adapter
 * enabled and two remote devices: a classic phone and an LE watch, each with its own class of
 * device. The ListScan preference, written through scanMode, picks which kind of scanning the app
 * acts on. Checkbox preferences switch on extra log lines, the repeat filter and the LE filters.
 * Log assertions count exact substrings, so the line formats are part of what is tested.
 */
package com.calteto.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Bluetooth job: discovery through WifiStateReceiver, LE scans through BluetoothLeScanCallback. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMonitoringTest {
    /**
     * Fixed addresses let log lines be matched exactly and btDevices be looked up by key.
     */
    private static final String PHONE = "11:22:33:44:55:66";
    private static final String WATCH = "77:88:99:AA:BB:CC";
    private Device device;
    private CTelephony app;
    private BluetoothDevice phone;
    private BluetoothDevice watch;

    @Before
    public void start() {
        device = new Device();
        // The adapter is enabled before start, so the app sees Bluetooth on from launch.
        shadowOf(Device.bluetooth()).setEnabled(true);
        app = device.start();
        // 0x5a020c is the phone's class of device; the details test expects it in the log in hex
        // and split into four bit groups.
        phone = Device.btDevice(PHONE, "Phone", 0x5a020c, BluetoothDevice.DEVICE_TYPE_CLASSIC);
        watch = Device.btDevice(WATCH, "Watch", 0x240704, BluetoothDevice.DEVICE_TYPE_LE);
    }

    private void scanMode(String mode) {
        // The commit is followed by an idle so that work the change posts to the main looper has
        // run before the next step.
        device.prefs.edit().putString("ListScan", mode).commit();
        Device.idle();
    }

    @Test
    public void discoveryShowsAndLogsDevicesWithTheirDetails() {
        scanMode("1");
        device.set("checkboxPref_RSSI", true);
        device.set("checkboxPref_BT_details", true);
        // One sighting at -64 dBm, with RSSI and details on, fills the three fields and writes
        // three log lines: the type, the signal, and the class of device.
        device.found(phone, -64);
        assertEquals("-64dBm", device.text(R.id.signalBTStrength));
        assertEquals("Phone", device.text(R.id.bt_device));
        assertEquals("5a020c", device.text(R.id.bt_type));
        // Each line is matched whole, including its leading "|BT(", the quoted name, the address
        // and the newline.
        assertEquals(1, device.count("|BT(\"Phone\"," + PHONE + ") CLASSIC\n"));
        assertEquals(1, device.count("|BT(\"Phone\"," + PHONE + ")=-64dBm\n"));
        assertEquals(1, device.count("|BT(\"Phone\"," + PHONE + "), Cod=5a020c 1011010000-00010-000011-00\n"));
    }

    @Test
    public void scanModeThreeSkipsLeDevicesAndModeTwoSkipsDiscovery() {
        scanMode("3");
        // In mode 3 the LE watch leaves nothing in the log while the classic phone is logged.
        device.found(watch, -70);
        device.found(phone, -64);
        assertEquals(0, device.count("Watch"));
        assertEquals(1, device.count("|BT(\"Phone\"," + PHONE + ") CLASSIC\n"));
        scanMode("2");
        // In mode 2 a discovery broadcast logs nothing more, so the count stays at one.
        device.found(phone, -64);
        assertEquals(1, device.count("|BT(\"Phone\"," + PHONE + ") CLASSIC\n"));
    }

    @Test
    public void repeatFilterLogsAKnownDeviceAgainOnlyAfterTheDelay() {
        scanMode("1");
        device.found(phone, -64);
        // Without the filter, each sighting of the same device is logged.
        device.found(phone, -64);
        assertEquals(2, device.count("|BT(\"Phone\"," + PHONE + ") CLASSIC\n"));
        device.set("checkboxPref_BT_filterON", true);
        // With the filter on, a third sighting inside the delay is dropped.
        device.found(phone, -64);
        assertEquals(2, device.count("|BT(\"Phone\"," + PHONE + ") CLASSIC\n"));
        CellRecord record = (CellRecord) app.btDevices.get(PHONE);
        // Moving the record's start time back past btFilterMillis lets the next sighting through;
        // of the two that follow, only one is logged.
        record.startTime -= app.btFilterMillis + 1000;
        device.found(phone, -64);
        device.found(phone, -64);
        assertEquals(3, device.count("|BT(\"Phone\"," + PHONE + ") CLASSIC\n"));
    }

    @Test
    public void discoveriesRepeatUntilMaxScansThenAsk() {
        scanMode("1");
        // Each of the first maxScans-1 finished discoveries must start a new one. cancelDiscovery
        // runs first so that isDiscovering reflects only the restart.
        for (int i = 1; i < app.maxScans; i++) {
            Device.bluetooth().cancelDiscovery();
            device.broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            assertTrue(Device.bluetooth().isDiscovering());
        }
        Device.bluetooth().cancelDiscovery();
        // The finish at maxScans stops the restarts and asks the user, with a message beginning
        // with BTScanRequest.
        device.broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertFalse(Device.bluetooth().isDiscovering());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().startsWith(app.getString(R.string.BTScanRequest)));
        // Accepting starts discovery again and resets btScanCount to zero.
        Device.click(ask, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Device.bluetooth().isDiscovering());
        assertEquals(0, app.btScanCount);
    }

    @Test
    public void leScanAppliesNameAndRecordFiltersAndLogsAdvAndUuid() {
        device.set("checkboxPref_BT_adv", true);
        device.set("checkboxPref_BT_uuid", true);
        // Name filter "Wat" and record filter "0201": the phone fails on its name, the watch with
        // record {5, 5} fails on its record, and only the watch with {2, 1, 6} passes.
        device.prefs.edit().putString("EditPref_nameDN", "Wat").putString("EditPref_name", "0201").commit();
        byte[] record = {2, 1, 6};
        device.leFound(phone, -64, record);
        assertEquals(0, device.count("|BT(\"Phone\""));
        device.leFound(watch, -70, new byte[] {5, 5});
        assertEquals(0, device.count("|BT(\"Watch\""));
        device.leFound(watch, -70, record);
        assertEquals(1, device.count("|BT(\"Watch\"," + WATCH + ") LE\n"));
        // The uuid line is the raw record in lowercase hex; the adv interval line is matched by
        // its prefix only.
        assertEquals(1, device.count("|BT(\"Watch\"," + WATCH + "), uuid=020106\n"));
        assertEquals(1, device.count("|BT(\"Watch\"," + WATCH + "), adv interval="));
    }

    @Test
    public void bluetoothOffClearsHidesAndWarnsOnce() {
        scanMode("1");
        device.found(phone, -64);
        Intent off = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        // The shadow adapter is disabled before the STATE_OFF broadcast so that both agree.
        shadowOf(Device.bluetooth()).setEnabled(false);
        device.broadcast(off);
        // Turning off clears the device name, hides its view and shows the NoBluetooth toast.
        assertEquals("", device.text(R.id.bt_device));
        assertEquals(View.GONE, app.findViewById(R.id.bt_device).getVisibility());
        assertEquals(app.getString(R.string.NoBluetooth), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // After the toast record is reset, a second off broadcast shows no toast, so the warning
        // is not repeated while Bluetooth stays off.
        device.broadcast(off);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void filterListsSeenDevicesAndDropsUnselectedOnes() {
        scanMode("1");
        device.found(phone, -64);
        device.found(watch, -70);
        // The btlist menu item opens a multi-choice list of the devices seen so far.
        shadowOf(app).clickMenuItem(R.id.btlist);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, dialog.getListView().getCount());
        // Three rows for two devices; rows 1 and 2 hold the devices in either order, so the
        // phone's row is found by its address prefix.
        int row = dialog.getListView().getItemAtPosition(1).toString().startsWith(PHONE) ? 1 : 2;
        assertEquals(PHONE + " / Phone", dialog.getListView().getItemAtPosition(row));
        // Tapping the phone's row and pressing OK leaves the phone unselected: its later sighting
        // is not logged, while the watch's is.
        Device.choose(dialog, row);
        Device.click(dialog, DialogInterface.BUTTON_POSITIVE);
        device.found(watch, -72);
        device.found(phone, -60);
        // The signal field shows the watch's -72 because the phone's -60 sighting was dropped.
        assertEquals("-72dBm", device.text(R.id.signalBTStrength));
        assertEquals(1, device.count("|BT(\"Phone\""));
        assertEquals(2, device.count("|BT(\"Watch\""));
    }
}
