/*
 * Runnable that restarts phone listening on its CTelephony by calling stopPhoneListening and then
 * startPhoneListening, in that order.
 */
package com.calteto.telephony;

class TelephonyUpdateRunnable implements Runnable {
    final CTelephony telephony;

    TelephonyUpdateRunnable(CTelephony telephony) {
        this.telephony = telephony;
    }

    @Override
    public void run() {
        this.telephony.stopPhoneListening();
        this.telephony.startPhoneListening();
    }
}
