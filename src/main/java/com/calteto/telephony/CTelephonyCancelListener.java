/*
 * Dialog button handler that cancels its own dialog, whichever button index is passed in.
 */
package com.calteto.telephony;

import android.content.DialogInterface;

class CTelephonyCancelListener implements DialogInterface.OnClickListener {

	final CTelephony activity;

	CTelephonyCancelListener(CTelephony ctelephony) {
		this.activity = ctelephony;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) // this method to
															// cancel the
															// dialog
	{
		dialog.cancel();
	}
}
