/*
 * Drives the app's Wi-Fi handling under Robolectric by firing the Wi-Fi broadcasts (connection,
 * network state, RSSI, supplicant state and scan results) through Device, then checking the
 * on-screen fields and the log text. Each test starts from a fresh Device and started app, built
 * in start(). Settings are switched on with device.set before the events they govern. Scans work
 * by loading results into the shadow WifiManager first and then broadcasting. The filter test goes
 * through the menu's dialog and then rescans.
 */
package com.calteto.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Wi-Fi job: WifiStateReceiver as CTelephony registers it, and the Wi-Fi filter. */
@RunWith(RobolectricTestRunner.class)
public class WifiMonitoringTest {
    private Device device;
    private CTelephony app;

    @Before
    public void start() {
        device = new Device();
        app = device.start();
    }

    /**
     * Sets the public fields directly, so a test can give level in dBm and frequency in MHz; the
     * assertions read them back, for example 2412 MHz shown as channel 1.
     */
    private static ScanResult ap(String ssid, String bssid, int level, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        result.frequency = frequency;
        return result;
    }

    /**
     * The results must be in the shadow WifiManager before the broadcast, because the receiver
     * reads them when SCAN_RESULTS_AVAILABLE_ACTION arrives; each call replaces the previous list.
     */
    private void scan(ScanResult... results) {
        shadowOf(device.wifi()).setScanResults(Arrays.asList(results));
        device.broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Test
    public void connectionIsShownAndLoggedOncePerAccessPoint() {
        device.wifiConnected("HomeNet", "00:11:22:33:44:55", -58, 5180);
        assertEquals("\"HomeNet\"", device.text(R.id.wifi_nwk));
        // 5180 MHz is 5 GHz channel 36; the connected form keeps a trailing space that the scan
        // form checked below does not have.
        assertEquals("5180MHz (36) ", device.text(R.id.wifi_bssid));
        assertEquals("-58dBm", device.text(R.id.signalWifiStrength));
        assertEquals(View.VISIBLE, app.findViewById(R.id.wifi_nwk).getVisibility());
        // A second CONNECTED event for the same access point must not add another SSID,BSSID log
        // line, so the count must be exactly one.
        device.wifiNetwork(NetworkInfo.State.CONNECTED);
        assertEquals(device.log(), 1, device.count("|\"HomeNet\",00:11:22:33:44:55\n"));
        assertTrue(device.log(), device.log().contains("|\"HomeNet\",5180MHz (36)\n"));
    }

    @Test
    public void disconnectClearsAndHidesTheFields() {
        device.wifiConnected("HomeNet", "00:11:22:33:44:55", -58, 2437);
        // Disconnect must blank the name and hide both the value and its strength label, not just
        // empty them.
        device.wifiNetwork(NetworkInfo.State.DISCONNECTED);
        assertEquals("", device.text(R.id.wifi_nwk));
        assertEquals(View.GONE, app.findViewById(R.id.wifi_nwk).getVisibility());
        assertEquals(View.GONE, app.findViewById(R.id.signalWifiStrength_label).getVisibility());
    }

    @Test
    public void rssiChangeUpdatesStrengthAndLogsWithRssiSetting() {
        device.wifiConnected("HomeNet", "00:11:22:33:44:55", -58, 2437);
        device.set("checkboxPref_RSSI", true);
        // The new level is set on the shadow connection info, so the bare RSSI_CHANGED_ACTION
        // intent carries no extras and the receiver must read the level from there.
        shadowOf(device.wifi().getConnectionInfo()).setRssi(-66);
        device.broadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        assertEquals("-66dBm", device.text(R.id.signalWifiStrength));
        assertTrue(device.log(), device.log().contains("|Wifi(\"HomeNet\")=-66dBm\n"));
    }

    @Test
    public void stateLinesOnlyWithStateSetting() {
        device.wifiConnected("HomeNet", "00:11:22:33:44:55", -58, 2437);
        // With checkboxPref_WIFI_state still off, a supplicant change must log nothing for the
        // network.
        device.broadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        assertFalse(device.log(), device.log().contains("|Wifi(\"HomeNet\")="));
        device.set("checkboxPref_WIFI_state", true);
        device.wifiNetwork(NetworkInfo.State.CONNECTED);
        device.broadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        assertTrue(device.log(), device.log().contains("|Wifi(\"HomeNet\")=CONNECTED\n"));
        // The expected state name is read back from the shadow, so the test follows whatever
        // supplicant state Robolectric reports.
        assertTrue(device.log(), device.log().contains("|Wifi(\"HomeNet\")=" + device.wifi().getConnectionInfo().getSupplicantState() + "\n"));
    }

    @Test
    public void scanLogsNewAccessPointsAndShowsTheFirstWhenNotConnected() {
        device.set("checkboxPref_WIFI_detection", true);
        scan(ap("Cafe", "aa:aa:aa:aa:aa:01", -61, 2412), ap("Shop", "aa:aa:aa:aa:aa:02", -75, 2462));
        // Cafe's BSSID comes again with level -62: it must not be logged a second time, yet the
        // shown strength must follow this latest scan.
        scan(ap("Cafe", "aa:aa:aa:aa:aa:01", -62, 2412));
        assertEquals(device.log(), 1, device.count("|Wifi(Cafe)=aa:aa:aa:aa:aa:01\n"));
        assertTrue(device.log(), device.log().contains("|Wifi(Shop)=aa:aa:aa:aa:aa:02\n"));
        assertEquals("Cafe", device.text(R.id.wifi_nwk));
        assertEquals("-62dBm", device.text(R.id.signalWifiStrength));
        // 2412 MHz is 2.4 GHz channel 1; with no connection the first scanned access point fills
        // the fields.
        assertEquals("2412MHz (1)", device.text(R.id.wifi_bssid));
    }

    @Test
    public void filterListsSeenAccessPointsAndHidesUnselectedOnes() {
        device.set("checkboxPref_WIFI_detection", true);
        scan(ap("Cafe", "aa:aa:aa:aa:aa:01", -61, 2412), ap("Shop", "aa:aa:aa:aa:aa:02", -75, 2462));
        shadowOf(app).clickMenuItem(R.id.wilist);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // One select-all entry plus one entry per BSSID seen: 1 + 2 = 3.
        assertEquals(3, dialog.getListView().getCount());
        assertEquals(app.getString(R.string.filter_select_all), dialog.getListView().getItemAtPosition(0));
        // The order of the two access point entries is not relied on, so Cafe's position is found
        // by its BSSID prefix.
        int cafe = dialog.getListView().getItemAtPosition(1).toString().startsWith("aa:aa:aa:aa:aa:01") ? 1 : 2;
        // Choosing Cafe's entry and confirming must filter Cafe out, so after the same scan again
        // Shop is the first shown.
        Device.choose(dialog, cafe);
        Device.click(dialog, DialogInterface.BUTTON_POSITIVE);
        scan(ap("Cafe", "aa:aa:aa:aa:aa:01", -61, 2412), ap("Shop", "aa:aa:aa:aa:aa:02", -75, 2462));
        assertEquals("Shop", device.text(R.id.wifi_nwk));
    }
}
