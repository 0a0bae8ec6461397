/*
 * Plays the phone's part around a CTelephony run: it launches the activity through Robolectric,
 * clicks dialogs, grants permissions, and pushes telephony, Wi-Fi, connectivity and Bluetooth
 * changes through the shadows. Most methods that change state then idle the main looper, so the
 * app's receivers, listeners and posted work have run when the call returns and a test can read
 * views at once. The constructor resets the shared neighbour cells, grants Bluetooth scan and
 * connect, names the networks and empties the Wi-Fi scan results. launch or start must run before
 * anything that reads app.
 */
package com.calteto.telephony;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.CellSignalStrength;
import android.telephony.NeighboringCellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part of a run: it launches CTelephony as Android does, answers what the app asks
 * of the user and the system, and reports the radios through Robolectric's shadows.
 */
class Device {
    /**
     * Robolectric's application for the current test; prefs is its default store, the same one
     * PreferenceManager returns to the app code.
     */
    final Application context = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Set by launch; tests drive lifecycle steps such as pause, stop and destroy through it.
     */
    ActivityController<CTelephony> controller;
    CTelephony app;

    Device() {
        // cells is static, so it is cleared here to keep one test's neighbours out of the next.
        ShadowNeighboringCells.cells.clear();
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        nameNetworks();
        shadowOf(wifi()).setScanResults(new ArrayList<ScanResult>()); // a device's scan starts empty
    }

    CTelephony launch() {
        // setup runs create, start, postCreate, resume and visible, so the activity is on screen
        // when launch returns.
        controller = Robolectric.buildActivity(CTelephony.class).setup();
        app = controller.get();
        return app;
    }

    /** A fresh install started: OK on the first-run notice, then the two permissions granted. */
    CTelephony start() {
        launch();
        acceptNoticeAndGrant();
        return app;
    }

    void acceptNoticeAndGrant() {
        // The latest dialog is taken as the first-run notice; its positive button leads to the
        // permission request read next.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        // The grant is made at the application level first, so later permission checks pass, and
        // is then reported to the activity's callback.
        shadowOf(app.getApplication()).grantPermissions(request.requestedPermissions);
        // Pause before the result and resume after it, as happens around a system permission
        // dialog.
        controller.pause();
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission is answered as granted, one result per name.
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        app.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Ticks or unticks row in a multi-choice dialog as a tap on it does. */
    static void choose(AlertDialog dialog, int row) {
        ListView list = dialog.getListView();
        // A freshly built row view is passed to performItemClick so the dialog's item click
        // handling toggles the tick; row serves as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    /** The next activity that activity started of class cls, or null. */
    static Intent started(Activity activity, Class<?> cls) {
        // Pops intents until one names cls; the skipped ones are consumed, so a later call will
        // not see them.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    static void idle() {
        // Runs every task that is due now on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    ShadowTelephonyManager phone() {
        return shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    void serviceState(int state) {
        ServiceState serviceState = new ServiceState();
        serviceState.setState(state);
        phone().setServiceState(serviceState);
        idle();
    }

    void cell(int lac, int cid) {
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(lac, cid);
        phone().setCellLocation(location);
        idle();
    }

    /** A GSM signal of asu 0..31, or 99 for not detectable. */
    void signal(int asu) {
        // asu maps to rssi = 2*asu - 113, so asu 20 gives -73 dBm and asu 0 gives -113; 99 maps to
        // CellInfo.UNAVAILABLE.
        int rssi = asu == 99 ? android.telephony.CellInfo.UNAVAILABLE : 2 * asu - 113;
        // The rssi is wrapped as a single GSM entry in a SignalStrength, which the shadow hands to
        // registered listeners.
        phone().setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                        CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build()))
                .build());
        idle();
    }

    @SuppressWarnings("deprecation")
    void neighbours(int... rssiAndCid) {
        // Arguments come in rssi, cid pairs, so their count must be even. There is no idle here:
        // the list takes effect when the app next reads neighbours.
        ShadowNeighboringCells.cells.clear();
        for (int i = 0; i < rssiAndCid.length; i += 2) {
            ShadowNeighboringCells.cells.add(new NeighboringCellInfo(rssiAndCid[i], rssiAndCid[i + 1]));
        }
    }

    WifiManager wifi() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /** Wi-Fi on and connected to ssid/bssid, with their broadcasts. */
    void wifiConnected(String ssid, String bssid, int rssi, int frequency) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setFrequency(frequency);
        // Connection info is set before the broadcast so that a receiver reading it sees the new
        // network.
        shadowOf(wifi()).setConnectionInfo(info);
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        wifiNetwork(NetworkInfo.State.CONNECTED);
    }

    void wifiNetwork(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only CONNECTED gives a connected detailed state; any other state is reported as
        // DISCONNECTED.
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // The new info has type TYPE_WIFI, subtype 0, is available, and carries the given state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        // The new NetworkInfo has no type name yet, so names are set again before the connectivity
        // broadcast; Utils matches on names such as WIFI and MOBILE.
        nameNetworks();
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Robolectric's networks have no type names, which a device's always have. */
    void nameNetworks() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : cm.getAllNetworkInfo()) {
            // getNetworkTypeName turns each type constant into its name, for example TYPE_WIFI
            // into "WIFI", which Utils.getNetworkType and getWifiState compare against.
            ReflectionHelpers.setField(network, "mTypeName", ConnectivityManager.getNetworkTypeName(network.getType()));
        }
    }

    void broadcast(Intent intent) {
        // The intent is sent through the application and the looper is idled, so registered
        // receivers have run on return.
        context.sendBroadcast(intent);
        idle();
    }

    static BluetoothAdapter bluetooth() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** A remote device with its name, class of device (hex) and type. */
    static BluetoothDevice btDevice(String address, String name, int deviceClass, int type) {
        // The adapter hands out a device for the address, and its shadow then carries the name,
        // class and type set here.
        BluetoothDevice device = bluetooth().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        // The class of device is built straight from its integer value.
        shadow.setBluetoothClass(new BluetoothClass(deviceClass));
        shadow.setType(type);
        return device;
    }

    /** Classic discovery finds device with the given RSSI. */
    void found(BluetoothDevice device, int rssi) {
        // RSSI is put in as a short, the type the discovery extra carries.
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
    }

    /** The LE scan that CTelephony started reports device. */
    void leFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Each registered LE callback is called directly, as the adapter would call it on an
        // advertisement.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(bluetooth()).getLeScanCallbacks()) {
            if (callback != null) { // a device refuses a null callback; Robolectric keeps it
                callback.onLeScan(device, rssi, scanRecord);
            }
        }
        idle();
    }

    String text(int id) {
        // Reads from the current app, so launch must have run first.
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    void set(String key, boolean value) {
        // commit stores the value synchronously, but the looper is not idled here, unlike scanMode
        // in the Bluetooth test.
        prefs.edit().putBoolean(key, value).commit();
    }

    String log() {
        // R.id.body is the view the log lines are read from.
        return text(R.id.body);
    }

    /** How many times text stands in the log view. */
    int count(String text) {
        String log = log();
        int n = 0;
        // Each search restarts one character after the last match, so overlapping occurrences
        // count too: "aa" in "aaa" gives 2.
        for (int i = log.indexOf(text); i >= 0; i = log.indexOf(text, i + 1)) {
            n++;
        }
        return n;
    }
}
