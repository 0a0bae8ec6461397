/*
 * Dialog button listener that turns Wi-Fi on through the system WifiManager, taken from the
 * activity's application context, whichever button it is attached to.
 */
package com.calteto.telephony;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;

class EnableWifiListener implements DialogInterface.OnClickListener {
	final CTelephony telephony;

	EnableWifiListener(CTelephony telephony) {
		this.telephony = telephony;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		((WifiManager) telephony.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
	}
}
