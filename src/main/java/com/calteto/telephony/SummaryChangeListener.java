package com.calteto.telephony;

import android.content.SharedPreferences;
import android.preference.Preference;

/*
 * Handler for any Preference objects whose summary text needs to reflect the
 * setting.
 */
class SummaryChangeListener implements Preference.OnPreferenceChangeListener {
	final preferences activity;
	final SharedPreferences prefs;

	SummaryChangeListener(preferences activity,
			SharedPreferences defaultSharedPreferences) {
		this.activity = activity;
		this.prefs = defaultSharedPreferences;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// newValue must be a CharSequence. prefs may still hold the old value, because the change
		// is stored only after this returns true.
		preference.setSummary((CharSequence) newValue);
		activity.warnIfUuidUnsupported(prefs);
		return true;
	}
}
