/*
 * Forwards each new value of the watched preference to updateSeekDelaySummary, then accepts the
 * change.
 */
package com.calteto.telephony;

import android.preference.Preference;

class IntervalChangeListener implements Preference.OnPreferenceChangeListener {
	final preferences activity;

	IntervalChangeListener(preferences activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Throws ClassCastException unless the new value is an Integer.
		activity.updateSeekDelaySummary((Integer) newValue);
		return true;
	}
}
