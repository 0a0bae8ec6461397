/*
 * Confirms an erase: stops phone listening and closes the log writer before the log is reset and
 * cleared, blanks the cell and Wi-Fi display state, then restarts listening.
 */
package com.calteto.telephony;

import android.content.DialogInterface;
import android.widget.Toast;

class EraseFileListener implements DialogInterface.OnClickListener {
	final CTelephony telephony;

	EraseFileListener(CTelephony telephony) {
		this.telephony = telephony;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		telephony.stopPhoneListening();
		DebugLog.closeWriter();
		DebugLog.resetLog(true);
		telephony.cellCidView.setText("");
		telephony.lastBssid = "";
		DebugLog.clearLog();
		telephony.startPhoneListening();
		Toast.makeText(telephony.getBaseContext(), R.string.erase_file, Toast.LENGTH_LONG).show();

		// The receiver is unregistered and then registered again with the same filter;
		// unregisterReceiver throws IllegalArgumentException if it was not registered.
		telephony.unregisterReceiver(telephony.wifiReceiver);
		telephony.registerReceiver(telephony.wifiReceiver, telephony.intentFilter);
	}

}
