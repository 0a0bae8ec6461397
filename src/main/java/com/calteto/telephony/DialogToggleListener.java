/*
 * If ensureStoragePermission(false, 114) returns true, restores from the SD card and calls
 * afterFileAction; otherwise repeats the call with true instead of false.
 */
package com.calteto.telephony;

import android.content.DialogInterface;

class DialogToggleListener implements DialogInterface.OnClickListener {
	final CTelephony telephony;

	DialogToggleListener(CTelephony telephony) {
		this.telephony = telephony;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (telephony.ensureStoragePermission(false, 114)) {
			telephony.restoreFromSdCard();
			telephony.afterFileAction();
		} else
			telephony.ensureStoragePermission(true, 114);
	}
}
