/*
 * On click, passes "2" to finishWithResult on the stored activity and reports the click as
 * handled.
 */
package com.calteto.telephony;

import android.preference.Preference;

class Mode2ClickListener implements Preference.OnPreferenceClickListener {
	final preferences activity;

	Mode2ClickListener(preferences preferences) {
		this.activity = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.finishWithResult("2");
		return true;
	}
}
