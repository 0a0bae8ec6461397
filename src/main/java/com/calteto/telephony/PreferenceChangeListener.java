/*
 * Reacts to four preference keys by updating the CTelephony activity and ignores every other key.
 * The Wi-Fi and Bluetooth toggles show or clear their info panels, a scan-mode change restarts the
 * Bluetooth scan with an emptied device list, and the filter slider recomputes btFilterMillis.
 */
package com.calteto.telephony;

import android.content.SharedPreferences;
import android.os.Build;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final CTelephony telephony;

	PreferenceChangeListener(CTelephony telephony) {
		this.telephony = telephony;
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
		if (key.equals("checkboxPref_WIFI")) {
			// The new value is read from telephony.prefs rather than from the prefs argument.
			if (telephony.prefs.getBoolean("checkboxPref_WIFI", false)) {
				final String wifiSsid=CTelephony.getWifiSsid(telephony.getApplicationContext());
				final String wifiBssid=CTelephony.getWifiBssid(telephony.getApplicationContext());
				final String wifiFreq=CTelephony.getWifiFrequency(telephony.getApplicationContext());
				if (!telephony.paused) {
					telephony.setWifiInfo(CTelephony.getWifiRssi(telephony.getApplicationContext()) + "dBm",
							wifiSsid, wifiFreq + " ");
				}
				// Nothing is logged when the SSID is empty; the frequency line is added only on
				// API 21 and above.
				if (wifiSsid.length()>0) {
					DebugLog.log(wifiSsid+","+wifiBssid,telephony.logCapacity);
					if (Build.VERSION.SDK_INT >= 21) {  // Android L
						DebugLog.log(wifiSsid+","+wifiFreq,telephony.logCapacity);
					}
				}
				telephony.setWifiVisible(true);
			} else {
				telephony.clearWifiInfo();
				telephony.setWifiVisible(false);
			}
		} else if (key.equals("checkboxPref_BT")) {
			if (telephony.prefs.getBoolean("checkboxPref_BT", false)) {
				telephony.setBtVisible(Utils.isBluetoothEnabled());
			} else {
				telephony.stopBluetoothScan();
				telephony.logDebug("stop discovery");
				telephony.clearBtInfo();
				telephony.setBtVisible(false);
			}
		} else if (key.equals("ListScan")) {
			telephony.logDebug("stop discovery (for restart");
			final int mode = telephony.getScanMode();
			telephony.logDebug("scan BT : " + String.valueOf(mode));
			// Any mode other than 2 sets btScanCount to maxScans; the device list is then emptied
			// and the running scan cancelled before a new scan starts.
			if (mode != 2) {
				telephony.btScanCount = telephony.maxScans;
			}
			telephony.logAllDevices = true;
			telephony.btDevices.clear();
			telephony.cancelBluetoothScan();
			telephony.startBluetoothScan();
		} else if (key.equals("seekBT_filter")) {
			// Seconds are turned into milliseconds, so a 5-second timeout gives 5000.
			telephony.btFilterMillis = Utils.timeoutSeconds(telephony.getBtFilterThreshold()) * 1000;
			telephony.logDebug(String.valueOf(telephony.btFilterMillis));
		}
	}
}
