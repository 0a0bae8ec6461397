/*
 * Dialog button handler that cancels the dialog and then calls afterFileAction on the CTelephony
 * instance it was built with.
 */
package com.calteto.telephony;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
	final CTelephony telephony;

	DialogCancelListener(CTelephony telephony) {
		this.telephony = telephony;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		telephony.afterFileAction();
	}
}
