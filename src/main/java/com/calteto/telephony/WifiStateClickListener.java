/*
 * Shows the no-Wifi-monitoring toast when Wifi state is checked while Wifi monitoring is off;
 * other combinations show nothing.
 */
package com.calteto.telephony;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.Toast;

class WifiStateClickListener implements Preference.OnPreferenceClickListener {
	final preferences activity;
	final SharedPreferences prefs;

	WifiStateClickListener(preferences activity,
			SharedPreferences defaultSharedPreferences) {
		this.activity = activity;
		this.prefs = defaultSharedPreferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Both keys default to false, so the toast needs the state key saved as true and the
		// monitoring key absent or false.
		if (prefs.getBoolean("checkboxPref_WIFI", false) == false) {
			if (prefs.getBoolean("checkboxPref_WIFI_state", false) == true) {
				Toast.makeText(
						activity.getBaseContext(),
						preference.getContext().getResources()
								.getString(R.string.NoWifiMonitoring),
						Toast.LENGTH_LONG).show();
			}
		}
		return true;
	}
}
