package com.calteto.telephony;

import android.widget.TextView;

/**
 * Appends the rest of the legal text to the TextView.
 */
class LegalTextUpdater implements Runnable {
	final legal activity;

	LegalTextUpdater(legal legalActivity) {
		this.activity = legalActivity;
	}

	@Override
	public void run() {
		// Appends from maxTextLength up to one character before the end. maxTextLength must not
		// exceed that end.
		String s = activity.licenseText.substring(activity.maxTextLength,
				activity.licenseText.length() - 1);
		((TextView) activity.findViewById(R.id.legal)).append(s);
	}
}
