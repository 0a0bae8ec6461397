/*
 * Dialog button listener that starts classic Bluetooth discovery on the activity's adapter, resets
 * btScanCount to zero and shows the scan toast.
 */
package com.calteto.telephony;

import android.content.DialogInterface;

class StartDiscoveryListener implements DialogInterface.OnClickListener {
	final CTelephony telephony;

	StartDiscoveryListener(CTelephony telephony) {
		this.telephony = telephony;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		telephony.bluetoothAdapter.startDiscovery();
		telephony.btScanCount = 0;
		telephony.showScanToast();
	}
}
