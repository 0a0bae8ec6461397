package com.calteto.telephony;

import android.content.Context;
import android.content.res.Resources;

public class ValueFormatter {

	private final Context context;
	private final Resources resources;

	public ValueFormatter(Context context) {
		this.context = context;
		resources = context.getResources();
	}

	/**
	 * 99 means not set. Other values map as 2*x - 113, so 0 gives -113dBm and 31 gives -51dBm.
	 */
	String formatDbm(int asu) {
		String s;
		// If not set
		if (asu == 99) {
			s = "not detectable";
		} else {
			s = Integer.toString((asu * 2) - 113) + "dBm";
		}
		return s;
	}

	/**
	 * The caller's minlength matters only in hex mode. Decimal keeps the low 16 bits padded to 5
	 * digits when networkGeneration is 0, otherwise the low 28 bits padded to 9.
	 */
	String formatValue(int value, int minlength, boolean hex, int networkGeneration) {
		String s;
		if (hex) {
			s = Integer.toHexString(value);
		} else {
			if (networkGeneration == 0) {
				s = Integer.toString(value & 0xffff);
				minlength = 5;
			} else {
				s = Integer.toString(value & 0xfffffff);
				minlength = 9;
			}
		}
		if (s != null) {
			// Pad with leading zeros
			while (s.length() < minlength) {
				s = "0" + s;
			}
		}
		return s;
	}
}
