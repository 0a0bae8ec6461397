/*
 * Opens the preferences activity as the main screen's settings menu item does, taps its keys, and
 * checks the summaries, stored values, toasts, dialogs and system requests each tap produces.
 * open() must come first in each test, because pref() and tap() read the settings field it sets.
 * Values that must be in place when the screen is built are committed before open(); the others
 * are committed while it is open.
 */
package com.calteto.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen as the menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Device device;
    private CTelephony app;
    private preferences settings;

    @Before
    public void start() {
        device = new Device();
        app = device.start();
    }

    private preferences open() {
        shadowOf(app).clickMenuItem(R.id.settings);
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        // Settings must be started for a result, with request code 10, since the main screen acts
        // on what it hands back.
        assertEquals(10, started.requestCode);
        ActivityController<preferences> controller = Robolectric.buildActivity(preferences.class, started.intent).setup();
        settings = controller.get();
        return settings;
    }

    private Preference pref(String key) {
        return settings.findPreference(key);
    }

    private void tap(String key) {
        pref(key).performClick(settings.getPreferenceScreen());
        Device.idle();
    }

    @Test
    public void showsEveryKeyAndTheListSummaries() {
        open();
        // Each key must exist on the screen; the key is the assertion message, so an absent one is
        // named in the failure.
        for (String key : new String[] {"customPref", "customPref3", "seekBT_filter", "checkboxPref_BT_filterON",
                "checkboxPref_beep", "checkboxPref_vib", "checkboxPref_RSSI", "checkboxPref_hexa",
                "checkboxPref_neighborhood", "ListNBCells", "ListOrientation", "ListMode", "ListScan", "checkboxPref_BT",
                "checkboxPref_BT_details", "checkboxPref_BT_uuid", "checkboxPref_BT_adv", "EditPref_nameDN",
                "EditPref_name", "checkboxPref_WIFI", "checkboxPref_WIFI_detection", "checkboxPref_WIFI_state"}) {
            assertTrue(key, pref(key) != null);
        }
        // Default summaries: 6 cells, no marks, LE scan, and a 12-minute repeat delay shown in the
        // title rather than the summary.
        assertEquals("Shown : 6 cells", pref("ListNBCells").getSummary());
        assertEquals("Tap to switch to landscape", pref("ListOrientation").getSummary());
        assertEquals("Marks : none", pref("ListMode").getSummary());
        assertEquals("Mode : LE scan", pref("ListScan").getSummary());
        assertEquals("Repeat delay: 00 Hours 12 Minutes", pref("seekBT_filter").getTitle());
    }

    @Test
    public void customListDialogsStoreTheirValueAndSummary() {
        open();
        // Each entry is a key, its expected summary and its expected stored string; the same radio
        // button, mode3, is checked in every dialog, yet ListMode stores "2" while the other two
        // store "3".
        String[][] lists = {{"ListNBCells", "Shown : 3 cells", "3"}, {"ListScan", "Mode : discovery, classic devices", "3"},
                {"ListMode", "Marks : red lines", "2"}};
        for (String[] list : lists) {
            tap(list[0]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((RadioGroup) dialog.findViewById(R.id.radiogroup)).check(R.id.mode3);
            Device.idle();
            assertEquals(list[1], pref(list[0]).getSummary());
            assertEquals(list[2], device.prefs.getString(list[0], ""));
        }
        // Some choice in the loop raises the EditPref_warning_random toast; showedToast searches
        // every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.EditPref_warning_random)));
    }

    @Test
    public void warningsShowWhereTheirListenersSay() {
        // Bluetooth and Wi-Fi monitoring are off before the screen opens, so tapping their detail
        // options warns that monitoring is off.
        device.prefs.edit().putBoolean("checkboxPref_BT", false).putBoolean("checkboxPref_WIFI", false).commit();
        open();
        tap("checkboxPref_BT_details");
        assertTrue(ShadowToast.showedToast(app.getString(R.string.NoBTMonitoring)));
        tap("checkboxPref_WIFI_state");
        assertTrue(ShadowToast.showedToast(app.getString(R.string.NoWifiMonitoring)));
        // Turning Bluetooth back on with ListScan 3 makes the uuid option raise a different
        // warning.
        device.prefs.edit().putBoolean("checkboxPref_BT", true).putString("ListScan", "3").commit();
        tap("checkboxPref_BT_uuid");
        assertTrue(ShadowToast.showedToast(app.getString(R.string.NoBluetooth_uuid_warning)));
    }

    @Test
    public void wifiSettingAsksToTurnWifiOn() {
        device.prefs.edit().putBoolean("checkboxPref_WIFI", false).commit();
        // With Wi-Fi off on the device, enabling the setting asks RequestWifi, and Yes turns Wi-Fi
        // on.
        device.wifi().setWifiEnabled(false);
        open();
        tap("checkboxPref_WIFI");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.RequestWifi), shadowOf(ask).getMessage().toString());
        Device.click(ask, DialogInterface.BUTTON_POSITIVE);
        assertTrue(device.wifi().isWifiEnabled());
    }

    @Test
    public void bluetoothSettingAsksTheSystemToTurnBluetoothOn() {
        device.prefs.edit().putBoolean("checkboxPref_BT", false).commit();
        open();
        tap("checkboxPref_BT");
        // Bluetooth is turned on through the system's enable request, started for a result with
        // request code 12, rather than directly.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(12, request.requestCode);
    }

    @Test
    public void beepSettingShowsTheVolume() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The music stream volume, set to 7, is expected right after the Currentvolume text.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        open();
        tap("checkboxPref_beep");
        assertTrue(ShadowToast.showedToast(app.getString(R.string.Currentvolume) + 7));
    }

    @Test
    public void wifiDetectionWithoutNetworkLocationOpensLocationSettings() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the network location provider off, Wi-Fi detection asks NoLocation, and Yes opens
        // the system location settings.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        open();
        tap("checkboxPref_WIFI_detection");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.NoLocation), shadowOf(ask).getMessage().toString());
        Device.click(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }
}
