/*
 * Dialog button listener whose click cancels the dialog; it holds the CTelephony activity given at
 * construction.
 */
package com.calteto.telephony;

import android.content.DialogInterface;

class CancelAlertListener implements DialogInterface.OnClickListener {
	final CTelephony telephony;

	CancelAlertListener(CTelephony telephony) {
		this.telephony = telephony;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}

}
