/*
 * On click, passes "5" to finishWithResult on the stored activity and reports the click as
 * handled.
 */
package com.calteto.telephony;

import android.preference.Preference;

class Mode5ClickListener implements Preference.OnPreferenceClickListener {
	final preferences activity;

	Mode5ClickListener(preferences activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.finishWithResult("5");
		return true;
	}
}
