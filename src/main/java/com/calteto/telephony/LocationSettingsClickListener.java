/*
 * Dialog button handler that opens the system screen for location source settings.
 */
package com.calteto.telephony;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsClickListener implements DialogInterface.OnClickListener {

	final preferences activity;

	LocationSettingsClickListener(preferences activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The activity is launched from the stored preferences activity, and the dialog is left as
		// it is.
		activity.startActivity(new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
