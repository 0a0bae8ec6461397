/*
 * On each click the checks run in order: detection must be on, then monitoring being off gives a
 * toast, otherwise on API 23 and up a disabled network provider opens showNoLocationDialog.
 */
package com.calteto.telephony;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.preference.Preference;
import android.widget.Toast;

// Warns if Wifi detection is on without Wifi monitoring, and asks for
// network location where it is needed
class WifiMonitoringClickListener implements Preference.OnPreferenceClickListener {
	final preferences activity;
	final SharedPreferences prefs;

	WifiMonitoringClickListener(preferences activity,
			SharedPreferences defaultSharedPreferences) {
		this.activity = activity;
		this.prefs = defaultSharedPreferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Missing keys count as false, so nothing happens until detection has been saved as on.
		if (prefs.getBoolean("checkboxPref_WIFI_detection", false) == true) {
			if (prefs.getBoolean("checkboxPref_WIFI", false) == false)
				Toast.makeText(
						activity.getBaseContext(),
						preference.getContext().getResources()
								.getString(R.string.NoWifiMonitoring),
						Toast.LENGTH_LONG).show();
			else {
				// Below API 23 the location provider is not checked.
				if (Build.VERSION.SDK_INT >= 23) {
					LocationManager locationManager = (LocationManager) activity
							.getSystemService(Context.LOCATION_SERVICE);
					if (!locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
						activity.showNoLocationDialog();
				}
			}
		}
		return true;
	}
}
