/*
 * Dialog button handler that turns Wifi on through the WifiManager system service fetched from the
 * stored activity, whatever button was pressed.
 */
package com.calteto.telephony;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;

class WifiEnableClickListener implements DialogInterface.OnClickListener {
	final preferences activity;

	WifiEnableClickListener(preferences activity) {
		this.activity = activity;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) // this method enable
															// wifi
	{
		((WifiManager) activity.getSystemService(Context.WIFI_SERVICE))
				.setWifiEnabled(true);
	}
}
