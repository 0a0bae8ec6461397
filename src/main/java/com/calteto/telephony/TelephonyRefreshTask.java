/*
 * Timer task that calls postUiUpdate on its CTelephony each time the Timer fires it.
 */
package com.calteto.telephony;

import java.util.TimerTask;

class TelephonyRefreshTask extends TimerTask {
    final CTelephony telephony;

    TelephonyRefreshTask(CTelephony telephony) {
        super();
        this.telephony = telephony;
    }

    @Override
    public void run() {
        this.telephony.postUiUpdate();
    }
}
