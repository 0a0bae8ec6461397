/*
 * Holds a label, interval and enabled flag with start and last times; startTime stays zero unless
 * bStartTime is true.
 */
package com.calteto.telephony;

public class CellRecord {
	String label;
	long interval;
	boolean enabled;

	long startTime;
	long lastTime;

	public CellRecord(boolean bStartTime, long now, boolean enabled,
			long interval, String label) {
		if (bStartTime)
			this.startTime = now;
		this.lastTime = now;
		this.enabled = enabled;
		this.interval = interval;
		this.label = label;
	}

}
