/*
 * Turns connectivity, RSSI, supplicant, Wi-Fi on/off and scan-result broadcasts into CTelephony
 * updates: view text, DebugLog lines, graph samples, vibration and beep. It reads and writes state
 * that lives on the owning CTelephony, namely lastBssid, logCapacity, paused and prefs, so the
 * order in which broadcasts arrive affects what is shown. checkboxPref_WIFI gates most Wi-Fi
 * output, and the _WIFI_state, _RSSI, _vib, _beep and _WIFI_detection preferences add more. Every
 * intent, matched or not, is passed on to handleBluetoothIntent at the end.
 */
package com.calteto.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.List;

class WifiStateReceiver extends BroadcastReceiver {

	final CTelephony telephony;

	WifiStateReceiver(CTelephony telephony) {
		this.telephony = telephony;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		NetworkInfo.State wifiState;
		boolean logWifi = telephony.prefs.getBoolean("checkboxPref_WIFI", false);
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Every DebugLog.log call here passes logCapacity as the level. Setting it to 4 makes
			// these lines reach the file as well as the view, and the graph detail follows the
			// same value.
			if (Utils.getNetworkType(context) > 0) {
				telephony.logCapacity = 4;
				telephony.graphView.setDetailLevel(telephony.logCapacity);
				telephony.graphView.refresh();
				if (telephony.evaluationMode) {
				}
			}

			wifiState = Utils.getWifiState(context);
			WifiInfo wifiInfo = telephony.wifiManager.getConnectionInfo();
			if (logWifi && telephony.prefs.getBoolean("checkboxPref_WIFI_state", false))
				DebugLog.log("Wifi(" + wifiInfo.getSSID() + ")=" + wifiState.toString(), telephony.logCapacity);
			if (wifiState.equals(NetworkInfo.State.CONNECTED)) {

				if (wifiInfo != null) {

					// A connected state with no BSSID is drawn at -113, the same value as a
					// disconnect, and clears lastBssid.
					if (wifiInfo.getBSSID() == null) {
						telephony.lastBssid = "";
						telephony.graphView.addTypedSample(Utils.currentTimeMillis(), -113, 6, 0);
					} else {
						// SSID, channel, vibration and beep fire only when the access point changes,
						// compared case-insensitively.
						if (!wifiInfo.getBSSID().equalsIgnoreCase(telephony.lastBssid)) {
							if (logWifi) {
								DebugLog.log(wifiInfo.getSSID() + "," + wifiInfo.getBSSID(), telephony.logCapacity);
								if (!telephony.paused)
									telephony.wifiNwkView.setText(String.valueOf(wifiInfo.getSSID()));
								// getFrequency is used only on API 21 and above; older versions
								// show notApplicable in the BSSID field.
								if (Build.VERSION.SDK_INT >= 21) {
									String tempStr = wifiInfo.getFrequency() + "MHz" + " (" + Utils.wifiChannel(wifiInfo.getFrequency()) + ")";
									DebugLog.log(wifiInfo.getSSID() + "," + tempStr, telephony.logCapacity);
									if (!telephony.paused)
										telephony.wifiBssidView.setText(tempStr + " ");
								} else {
									if (!telephony.paused)
										telephony.wifiBssidView.setText(telephony.getString(R.string.notApplicable) + " ");
								}
								if (telephony.prefs.getBoolean("checkboxPref_vib", false)) {
									telephony.vibrate();
								}
								if (telephony.prefs.getBoolean("checkboxPref_beep", false)) {
									telephony.beepLow.play();
								}
							}
							// Updated even when Wi-Fi logging is off. Turning it on later
							// therefore does not report the current access point as a change.
							telephony.lastBssid = wifiInfo.getBSSID();
						}
						// Strength is shown on every connectivity broadcast, not only on a change.
						// The view uses CTelephony.getWifiRssi, while the log line uses
						// wifiInfo.getRssi.
						if (logWifi) {
							if (!telephony.paused)
								telephony.wifiStrengthView.setText(String.valueOf(CTelephony.getWifiRssi(telephony.getApplicationContext())) + "dBm");
							if (telephony.prefs.getBoolean("checkboxPref_RSSI", false))
								DebugLog.log("Wifi(" + wifiInfo.getSSID() + ")=" + String.valueOf(wifiInfo.getRssi()) + "dBm", telephony.logCapacity);
						}

						// expireStaleEntries() comes before addTypedSample here and on RSSI and scan updates. The
						// no-BSSID and disconnect paths add a point without advancing.
						telephony.graphView.expireStaleEntries();
						telephony.graphView.addTypedSample(Utils.currentTimeMillis(), wifiInfo.getRssi(), 6, 0);

					}
				}
			} else if (wifiState.equals(NetworkInfo.State.DISCONNECTED)) {
				// Resetting lastBssid makes a reconnect to the same access point be reported
				// again.
				telephony.lastBssid = "";
				telephony.graphView.addTypedSample(Utils.currentTimeMillis(), -113, 6, 0);
				telephony.clearWifiInfo();
				telephony.setWifiVisible(false);
				// On an emulator, fixed sample values are put into the just-cleared fields unless
				// paused.
				if (Utils.isEmulator()) {
					if (!telephony.paused)
						telephony.setWifiInfo("-67dBm", "myWifi", "2437MHz (1) ");
				}
			}
		} else if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) // RSSI
		{
			WifiInfo wifiInfo = telephony.wifiManager.getConnectionInfo();
			// The view is updated only when a BSSID exists, but the graph below gets the sample
			// either way.
			if (logWifi && (wifiInfo.getBSSID() != null) && !telephony.paused)
				telephony.wifiStrengthView.setText(String.valueOf(wifiInfo.getRssi()) + "dBm");
			if ((telephony.prefs.getBoolean("checkboxPref_RSSI", false) && logWifi)) {
				// Skips the placeholder Android reports when the SSID is unknown.
				if(! wifiInfo.getSSID().contains("<unknown ssid>"))
					DebugLog.log("Wifi(" + wifiInfo.getSSID() + ")=" + String.valueOf(wifiInfo.getRssi()) + "dBm", telephony.logCapacity);
			}

			telephony.graphView.expireStaleEntries();
			telephony.graphView.addTypedSample(Utils.currentTimeMillis(), wifiInfo.getRssi(), 6, 0);
		} else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) // supplicant
		{
			WifiInfo wifiInfo = telephony.wifiManager.getConnectionInfo();
			String statstr = String.valueOf(wifiInfo.getSupplicantState());
			if ((wifiInfo != null) && logWifi && telephony.prefs.getBoolean("checkboxPref_WIFI_state", false)) {
				DebugLog.log("Wifi(" + wifiInfo.getSSID() + ")=" + statstr, telephony.logCapacity);
			}
		} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			boolean wifiEnabled = Utils.isWifiEnabled(telephony.getApplicationContext());

			if (wifiEnabled) {
				telephony.logDebug(">WiFi turned on.");
			} else {
				telephony.logDebug(">WiFi turned off.");
			}
			// Wi-Fi views show only when Wi-Fi is enabled and the checkboxPref_WIFI preference is
			// on. The non-short-circuit & evaluates both sides.
			telephony.setWifiVisible(wifiEnabled & telephony.prefs.getBoolean("checkboxPref_WIFI", false));
		} else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			List<ScanResult> lstwifi = telephony.wifiManager.getScanResults();
			telephony.logDebug(">WiFi : SCAN_RESULTS_AVAILABLE_ACTION / " + lstwifi.size());
			if (telephony.prefs.getBoolean("checkboxPref_WIFI", false)
					&& telephony.prefs.getBoolean("checkboxPref_WIFI_detection", false)) {
				// Holds the first selected entry in scan order. If entries 2 and 4 are selected,
				// l_index is 2 and entry 4 is ignored.
				int l_index = -1;
				boolean l_selection = false;
				for (int i = 0; i < lstwifi.size(); i++) {
					// The network and strength lines are logged only when updateWifiEntry returns
					// true.
					if (telephony.updateWifiEntry(lstwifi.get(i).BSSID.toString(), lstwifi.get(i).SSID.toString(), 0)) {
						DebugLog.log("Wifi(" + lstwifi.get(i).SSID + ")=" + lstwifi.get(i).BSSID, telephony.logCapacity);
						if (telephony.prefs.getBoolean("checkboxPref_RSSI", false))
							DebugLog.log("Wifi(" + lstwifi.get(i).SSID + ")=" + lstwifi.get(i).level
								+ "dBm", telephony.logCapacity);
					}
					if (telephony.isWifiSelected(lstwifi.get(i).BSSID)) {
						if (!l_selection) {
							telephony.logDebug("1st selection = " + i + " / " + lstwifi.get(i).BSSID);
							l_index = i;
							l_selection = true;
						}
					}
				}
				if (!telephony.paused) {
					String ssId = CTelephony.getWifiSsid(telephony.getApplicationContext());
					// Scan results fill the views only when getWifiSsid returns an empty string.
					if (ssId.equals("")){
						if (lstwifi.size() > 0 && l_index >= 0) {
							telephony.wifiStrengthView.setText(String.valueOf(lstwifi.get(l_index).level) + "dBm");
							telephony.wifiNwkView.setText(lstwifi.get(l_index).SSID);
							telephony.wifiBssidView.setText(lstwifi.get(l_index).frequency + "MHz" + " ("
									+ Utils.wifiChannel(lstwifi.get(l_index).frequency) + ")");
							if (telephony.prefs.getBoolean("checkboxPref_RSSI", false))
								DebugLog.log("Wifi(" + lstwifi.get(l_index).SSID + ")="
										+ lstwifi.get(l_index).level + "dBm", telephony.logCapacity);
							// If now is 10000, last seen is 4000 and cacheExpiry is 5000, then
							// 6000 > 5000, so the entry is logged and updated with flag 1.
							long sinceLastSeen = (telephony.now() - telephony.getWifiLastSeen(lstwifi.get(l_index).BSSID));
							if (sinceLastSeen > telephony.cacheExpiry) {
								// update last seen time
								DebugLog.log("Wifi(" + lstwifi.get(l_index).SSID + ")="
										+ lstwifi.get(l_index).BSSID, telephony.logCapacity);
								telephony.updateWifiEntry(lstwifi.get(l_index).BSSID.toString(),
											lstwifi.get(l_index).SSID.toString(), 1);
							}
							telephony.graphView.expireStaleEntries();
							telephony.graphView.addTypedSample(Utils.currentTimeMillis(), lstwifi.get(l_index).level,
									6, 1);
						} else {
							// With no selected network in the scan, the fields are cleared and
							// -113 is set with addSample, without expiring stale entries.
							telephony.clearWifiInfo();
							telephony.graphView.addSample(Utils.currentTimeMillis(), -113, 6, 0);
						}
					}
				}
			}
		}	
		telephony.handleBluetoothIntent(intent.getAction(), intent);

	}

}
