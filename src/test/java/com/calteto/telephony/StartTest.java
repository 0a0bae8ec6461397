/*
 * Launches the app from a fresh Device and checks each path start-up can take: the first-run
 * notice and first log header, the notice under a non-default orientation setting and a later
 * start without it, services starting when permissions are already held, and logging when
 * radio.txt cannot be opened.
 */
package com.calteto.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.telephony.ServiceState;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallShowsNoticeThenStartsLogging() throws Exception {
        Device device = new Device();
        CTelephony app = device.launch();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.NotifStartFirst),
                shadowOf(notice).getMessage().toString());
        // Once the notice is accepted and permissions granted, monitoring is running and the log's
        // first line is a session header.
        device.acceptNoticeAndGrant();
        assertTrue(app.isRunning);
        device.controller.pause().stop().destroy();
        File log = new File(app.getFilesDir(), "radio.txt");
        String first = Files.readAllLines(log.toPath()).get(0);
        assertTrue(first, first.matches("\\d\\d:\\d\\d:\\d\\d\\| \\*\\*\\*\\* \\d{4}-\\d\\d-\\d\\d \\*\\*\\*\\*"));
    }

    @Test
    public void sensorOrLandscapeSettingStillShowsTheNotice() {
        Device device = new Device();
        // ListOrientation 2 on a fresh install must not skip the first-run notice.
        device.prefs.edit().putString("ListOrientation", "2").commit();
        device.launch();
        device.acceptNoticeAndGrant();
        assertTrue(device.app.isRunning);
        device.controller.pause().stop().destroy();

        RuntimeEnvironment.setQualifiers("+land"); // the device already lies as the setting asks
        device.prefs.edit().putString("ListOrientation", "1").commit();
        assertTrue(device.launch().isRunning); // no notice for a known version: it starts at once
    }

    @Test
    public void okWithPermissionsHeldStartsWifiAndBluetoothAtOnce() {
        Device device = new Device();
        // Both permissions and Bluetooth are in place before launch, so OK on the notice alone is
        // enough for Wi-Fi and Bluetooth to report.
        shadowOf(device.context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        shadowOf(Device.bluetooth()).setEnabled(true);
        device.launch();
        Device.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        device.wifiConnected("HomeNet", "00:11:22:33:44:55", -58, 2437);
        // The network name is expected in double quotes.
        assertEquals("\"HomeNet\"", device.text(R.id.wifi_nwk));
        device.leFound(Device.btDevice("66:77:88:99:AA:BB", "Headset", 0x240404, BluetoothDevice.DEVICE_TYPE_LE),
                -70, new byte[] {2, 1, 6});
        assertEquals("Headset", device.text(R.id.bt_device));
    }

    @Test
    public void logThatCannotBeOpenedStillShowsTheLines() {
        Device device = new Device();
        // A directory in place of radio.txt keeps the app from opening it as a file; the cell line
        // is still expected from device.log().
        assertTrue(new File(device.context.getFilesDir(), "radio.txt").mkdirs());
        device.start();
        device.serviceState(ServiceState.STATE_IN_SERVICE);
        device.cell(1234, 56789);
        assertTrue(device.log(), device.log().contains("|56789,01234 |roaming\n"));
    }
}
