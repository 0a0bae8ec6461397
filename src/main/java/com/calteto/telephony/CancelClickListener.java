/*
 * Dialog button handler that cancels its own dialog, whichever button index is passed in.
 */
package com.calteto.telephony;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final preferences activity;

	CancelClickListener(preferences activity) {
		this.activity = activity;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) // this method to
															// cancel the
															// dialog
	{
		dialog.cancel();
	}

}
