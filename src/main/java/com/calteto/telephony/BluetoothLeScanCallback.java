/*
 * Handles each Bluetooth LE advertisement by recording the device in the CTelephony activity's
 * device table, refreshing the on-screen info and graph, and writing log lines chosen by
 * preferences. All state lives in that activity: its device entries (updated with a mode argument
 * of 0, 1 or 2), the paused and logAllDevices flags, the btMinInterval and btFilterMillis
 * thresholds, and prefs. The call order matters because the first updateBtEntry call decides
 * whether the device is new, and the timing reads that follow use its stored times.
 */
package com.calteto.telephony;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class BluetoothLeScanCallback implements BluetoothAdapter.LeScanCallback {
	final CTelephony telephony;

	BluetoothLeScanCallback(CTelephony telephony) {
		this.telephony = telephony;
	}

	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
		final String address = device.getAddress();
		// The name defaults to empty, so the name filter and the log strings never see null.
		String btName="";
		if ((null!=device.getName())) {
			btName = device.getName();
		}
		// Mode 0 runs before any other lookup for this address, and its result is the new-device
		// flag used by both the graph and the filter checks below.
		final boolean isNewDevice = telephony.updateBtEntry(address, btName, 0);
		final long now = telephony.now();
		final long previousAdvTime = telephony.getBtDeltaTime(address);
		final long firstSeen = telephony.getBtFirstSeen(address);
		// A device is selected only if all three checks pass: its entry is selected, its name
		// matches the device-name filter and its scan record matches the name filter.
		final boolean selected = telephony.isBtSelected(address) && telephony.matchesDeviceNameFilter(btName) && telephony.matchesNameFilter(scanRecord);

		// While not paused, the info line is shown for every device when logAllDevices is set, and
		// otherwise only for selected devices.
		if (!telephony.paused && (telephony.logAllDevices || (selected && !telephony.logAllDevices))) {
			telephony.setBtInfo(rssi + "dBm", btName, device.getBluetoothClass().toString());
		}
		// A graph sample is added only on a first sighting or after more than btMinInterval since
		// the stored time; with an interval of 1000, a stored 4000 and now 4500, nothing is
		// plotted and mode 1 is not applied.
		if (((now - previousAdvTime) > telephony.btMinInterval) || isNewDevice) {
			if (telephony.logAllDevices || (selected && !telephony.logAllDevices)) {
				telephony.graphView.refresh();
				telephony.graphView.addTypedSample(Utils.currentTimeMillis(), rssi, 7, 0);
			}
			telephony.updateBtEntry(address, btName, 1);
		}
		// With the filter on, a known device passes only once more than btFilterMillis has passed
		// since first seen; firstSeen 10000, btFilterMillis 5000 and now 16000 lets it pass.
		final boolean newDeviceAllowed = isNewDevice || ((now - firstSeen) > telephony.btFilterMillis);
		final boolean filterEnabled = telephony.prefs.getBoolean("checkboxPref_BT_filterON", false);
		if ((!filterEnabled && selected) || (filterEnabled && newDeviceAllowed && selected)) {
			DebugLog.log("BT(\"" + btName + "\"," + address + ") LE",telephony.logCapacity);
			if (telephony.prefs.getBoolean("checkboxPref_RSSI", false)) {
				DebugLog.log("BT(\"" + btName + "\"," + address + ")=" + rssi + "dBm",
						telephony.logCapacity);
			}
			if (telephony.prefs.getBoolean("checkboxPref_BT_details", false)) {
				final String btClass = device.getBluetoothClass().toString();
				final String btClassDesc = telephony.formatBtClass(btClass);
				DebugLog.log("BT(\"" + btName + "\"" + address + "), c=" + device.getBluetoothClass().toString()
						+ " " + btClassDesc,telephony.logCapacity);
			}
			// The advertising interval is logged only when a first-seen time above zero is stored.
			if (telephony.prefs.getBoolean("checkboxPref_BT_adv", false) && (firstSeen > 0)) {
				DebugLog.log("BT(\"" + btName + "\"," + address + "), adv interval=" + telephony.getBtDeltaTime(address)
						+ "ms",telephony.logCapacity);
			}
			if (telephony.prefs.getBoolean("checkboxPref_BT_uuid", false)) {
				DebugLog.log("BT(\""+ btName + "\"," + address + "), uuid=" + Utils.toHexString(scanRecord, 48),telephony.logCapacity);
			}
			if (telephony.prefs.getBoolean("checkboxPref_vib", false)) {
				telephony.vibrate();
			}

			if (telephony.prefs.getBoolean("checkboxPref_beep", false)) {
				telephony.beepLow.play();
			}
			// Mode 2 is applied only after a logged sighting of a known device that passed the
			// time filter.
			if (filterEnabled && newDeviceAllowed && !isNewDevice) {
				telephony.updateBtEntry(address, btName, 2);
			}
		}
	}
}
