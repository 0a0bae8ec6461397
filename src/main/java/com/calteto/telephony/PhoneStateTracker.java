/*
 * Forwards the three telephony callbacks it overrides (cell location, service state and signal
 * strength) straight to the matching CTelephony methods, so all handling and state stay in the
 * activity.
 */
package com.calteto.telephony;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

class PhoneStateTracker extends PhoneStateListener {
	final CTelephony telephony;

	PhoneStateTracker(CTelephony telephony) {
		this.telephony = telephony;
	}

	@Override
	public void onCellLocationChanged(final CellLocation location) {
		telephony.handleCellLocation(location);
	}

	@Override
	public void onServiceStateChanged(final ServiceState serviceState) {
		telephony.onServiceStateChanged(serviceState);
	}

	@Override
	public void onSignalStrengthsChanged(final SignalStrength signalStrength) {
		telephony.onSignalStrengthChanged(signalStrength);
	}
}
