/*
 * On each click, enables the preference given to the constructor while the stored Bluetooth filter
 * checkbox is on, and disables it otherwise.
 */
package com.calteto.telephony;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

class BtFilterClickListener implements Preference.OnPreferenceClickListener {
	final preferences activity;
	final Preference pref;

	BtFilterClickListener(preferences activity, Preference pBtFilter) {
		this.activity = activity;
		this.pref = pBtFilter;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Default preferences come from the clicked preference's context, not from a stored
		// instance.
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(preference.getContext());
		// A missing key disables the filter preference.
		if (mPrefs.getBoolean("checkboxPref_BT_filterON", false) == true) {
			pref.setEnabled(true);
		} else
			pref.setEnabled(false);
		return true;
	}
}
