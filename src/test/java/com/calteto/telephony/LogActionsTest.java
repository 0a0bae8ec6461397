/*
 * Checks the main screen's tap, long press, back and exit handling, and the log actions that come
 * back as results from the settings screen: erase, backup, orientation toggle, live setting
 * changes and restoring the card copy after an upgrade. Each test starts the app on a fresh Device
 * with external storage mounted. Tests that inspect radio.txt destroy the activity before reading
 * it, while the others check device.log(). Settings results come from opening the preferences
 * activity, tapping a key and feeding its result back.
 */
package com.calteto.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.ServiceState;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen's gestures and the log actions that the settings screen hands back. */
@RunWith(RobolectricTestRunner.class)
public class LogActionsTest {
    /**
     * Matches a session header of the form hh:mm:ss| **** yyyy-mm-dd ****, a time, a bar, then the
     * date between two groups of four stars.
     */
    private static final String HEADER = "\\d\\d:\\d\\d:\\d\\d\\| \\*\\*\\*\\* \\d{4}-\\d\\d-\\d\\d \\*\\*\\*\\*";
    private Device device;
    private CTelephony app;

    @Before
    public void start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        device = new Device();
        app = device.start();
    }

    /** The menu opens the settings, key is tapped there, and its result comes back to CTelephony. */
    private void settingsResult(String key) {
        shadowOf(app).clickMenuItem(R.id.settings);
        // The intent is kept because receiveResult needs the very intent that was started for a
        // result to match it with its request code.
        Intent intent = shadowOf(app).getNextStartedActivityForResult().intent;
        preferences settings = Robolectric.buildActivity(preferences.class, intent).setup().get();
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        Device.idle();
        // Only keys whose tap finishes the settings screen can be used here; a key that leaves the
        // screen open fails this check.
        assertTrue(settings.isFinishing());
        shadowOf(app).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Device.idle();
    }

    private List<String> closeAndReadLog() throws Exception {
        // The activity is destroyed before reading, so the file holds everything written through
        // teardown, and the app cannot be used again in the same test.
        device.controller.pause().stop().destroy();
        return Files.readAllLines(new File(app.getFilesDir(), "radio.txt").toPath(), StandardCharsets.UTF_8);
    }

    private void newCell() {
        device.serviceState(ServiceState.STATE_IN_SERVICE);
        device.cell(1234, 56789);
    }

    @Test
    public void tapPausesAndResumesLongPressClears() {
        TextView body = (TextView) app.findViewById(R.id.body);
        // A tap pauses logging and turns the body green; a cell change while paused leaves no
        // roaming line.
        app.mainView.performClick();
        assertEquals(app.getString(R.string.log_paused), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.GREEN, body.getCurrentTextColor());
        newCell();
        assertFalse(device.log().contains("roaming"));
        app.mainView.performClick();
        assertEquals(app.getString(R.string.log_unpaused), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.parseColor("#CCCECE"), body.getCurrentTextColor());
        // A cell id different from the last one, 56790, gives a change to log once resumed.
        device.cell(1234, 56790);
        assertTrue(device.log().contains("roaming"));
        // A long press clears the log down to one fresh header line.
        app.mainView.performLongClick();
        assertTrue(device.log(), device.log().matches(HEADER + "\n"));
    }

    @Test
    public void backAsksAndYesFinishes() {
        app.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ExitQuestion), shadowOf(ask).getMessage().toString());
        Device.click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(app.isFinishing());
        // The first dialog was answered No, so back is pressed again to raise a new one.
        app.onBackPressed();
        Device.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.isFinishing());
    }

    @Test
    public void menuExitFinishes() {
        shadowOf(app).clickMenuItem(R.id.exit);
        assertTrue(app.isFinishing());
    }

    @Test
    public void eraseEmptiesTheLogToAFreshHeader() throws Exception {
        newCell();
        // The cell passes through 11111, so there is a line that erasing must remove.
        device.cell(1234, 11111);
        device.cell(1234, 56789);
        // customPref is the erase key; its result makes CTelephony ask EraseQuestion.
        settingsResult("customPref");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.EraseQuestion), shadowOf(ask).getMessage().toString());
        Device.click(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.erase_file), ShadowToast.getTextOfLatestToast());
        List<String> lines = closeAndReadLog();
        assertTrue(lines.get(0).matches(HEADER));
        // listening restarts on the current cell, which is logged again; earlier lines are gone
        assertFalse(lines.toString(), lines.toString().contains("11111"));
    }

    @Test
    public void eraseNoKeepsTheLog() throws Exception {
        newCell();
        settingsResult("customPref");
        Device.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(closeAndReadLog().toString().contains("56789,01234 |roaming"));
    }

    @Test
    public void backupAsksForStorageThenCopiesTheLog() throws Exception {
        newCell();
        settingsResult("customPref3");
        // customPref3 is the backup key; it asks for write access to external storage with request
        // code 113 before copying.
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        assertEquals(113, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The permission is granted in the shadow as well as reported in the callback, so any
        // check made while handling the result also sees it.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.onRequestPermissionsResult(113, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.move_to_SD_ok), ShadowToast.getTextOfLatestToast());
        String copy = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "radio.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(copy, copy.contains("56789,01234 |roaming"));
    }

    @Test
    public void orientationToggleRestartsMonitoringAndForgetsDevices() {
        // A known Bluetooth device is planted first so the test can see the toggle forget it.
        app.btDevices.put("11:22:33:44:55:66", new CellRecord(true, 1L, true, 0L, "Phone"));
        settingsResult("ListOrientation");
        // From the default orientation one toggle gives landscape and monitoring restarts: the
        // device map is emptied and the log holds only a new header.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());
        assertTrue(app.btDevices.isEmpty());
        assertTrue(device.log(), device.log().matches(HEADER + "\n"));
    }

    @Test
    public void settingChangesTakeEffectWhileMonitoring() {
        device.wifiConnected("HomeNet", "00:11:22:33:44:55", -58, 2437);
        // Preference commits reach the running screen directly, without the settings activity.
        device.prefs.edit().putBoolean("checkboxPref_WIFI", false).commit();
        assertEquals(View.GONE, app.findViewById(R.id.wifi_nwk).getVisibility());
        device.prefs.edit().putBoolean("checkboxPref_WIFI", true).commit();
        assertEquals(View.VISIBLE, app.findViewById(R.id.wifi_nwk).getVisibility());
        assertEquals("-58dBm", device.text(R.id.signalWifiStrength));

        // With ListScan 1 a classic device is reported; turning Bluetooth monitoring off then
        // empties and hides its line, and ListScan 3 empties the device map.
        device.prefs.edit().putString("ListScan", "1").commit();
        device.found(Device.btDevice("11:22:33:44:55:66", "Phone", 0x5a020c, BluetoothDevice.DEVICE_TYPE_CLASSIC), -64);
        device.prefs.edit().putBoolean("checkboxPref_BT", false).commit();
        assertEquals("", device.text(R.id.bt_device));
        assertEquals(View.GONE, app.findViewById(R.id.bt_device).getVisibility());
        device.prefs.edit().putString("ListScan", "3").commit();
        assertTrue(app.btDevices.isEmpty());
        device.prefs.edit().putInt("seekBT_filter", 50).commit();
        // A seekBT_filter value of 50 is expected to give a repeat delay of 3,600,000 ms, one
        // hour.
        assertEquals(3600 * 1000L, app.btFilterMillis);
    }

    /** An upgrade to version 12 from 11: the app restarts and asks to restore the SD-card log. */
    private void upgradeAndAcceptRestore() {
        device.controller.pause().stop().destroy();
        // A stored last-run version of 11 against an installed versionCode of 12 makes the
        // relaunch count as an upgrade and show NotifStartUpdate.
        device.prefs.edit().putLong("lastRunVersionCode", 11).commit();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 12;
        app = device.launch();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.NotifStartUpdate), shadowOf(notice).getMessage().toString());
        Device.click(notice, DialogInterface.BUTTON_POSITIVE);
        AlertDialog keep = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.keep_sdfile), shadowOf(keep).getMessage().toString());
        Device.click(keep, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        // Restoring asks for storage access with request code 114, apart from the backup's 113.
        assertEquals(114, request.requestCode);
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.onRequestPermissionsResult(114, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void upgradeRestoresTheSdCardLogIntoTheAppLog() throws Exception {
        File sd = new File(Environment.getExternalStorageDirectory(), "radio.txt");
        Files.write(sd.toPath(), "10:00:00|saved on the card\n".getBytes(StandardCharsets.UTF_8));
        upgradeAndAcceptRestore();
        assertEquals(app.getString(R.string.move_from_SD_ok), ShadowToast.getTextOfLatestToast());
        // Restoring moves the file, so the card copy is gone afterwards.
        assertFalse(sd.exists());
        List<String> lines = closeAndReadLog();
        // The restored lines come first, followed by the header the relaunch writes.
        assertEquals("10:00:00|saved on the card", lines.get(0));
        assertTrue(lines.get(1).matches(HEADER));
    }

    @Test
    public void upgradeWithoutSdCardLogSaysSo() {
        upgradeAndAcceptRestore();
        assertEquals(app.getString(R.string.move_from_SD_nofile), ShadowToast.getTextOfLatestToast());
    }
}
