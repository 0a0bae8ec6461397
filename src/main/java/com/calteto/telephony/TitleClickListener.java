/*
 * On click, sets the activity title to a fixed string.
 */
package com.calteto.telephony;

import android.preference.Preference;

class TitleClickListener implements Preference.OnPreferenceClickListener {
	final preferences activity;

	TitleClickListener(preferences activity) {
		this.activity = activity;

	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.setTitle("1111");
		// Returning false leaves the click unhandled.
		return false;
	}
}
