/*
 * When the beep checkbox preference is saved as on, a click shows a long toast with the
 * current-volume text followed by the value SoundPlayer reports; otherwise nothing is shown.
 */
package com.calteto.telephony;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.Toast;

class BeepClickListener implements Preference.OnPreferenceClickListener {
	final preferences activity;
	final SharedPreferences prefs;

	BeepClickListener(preferences activity,
			SharedPreferences defaultSharedPreferences) {
		this.activity = activity;
		this.prefs = defaultSharedPreferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// A missing key counts as off, so nothing is shown until the checkbox has been saved.
		if (prefs.getBoolean("checkboxPref_beep", false) == true)
			Toast.makeText(
					activity.getBaseContext(),
					preference.getContext().getResources()
							.getString(R.string.Currentvolume)
							+ SoundPlayer.getVolume(preference.getContext()),
					Toast.LENGTH_LONG).show();
		// Returning true reports the click as handled.
		return true;
	}
}
