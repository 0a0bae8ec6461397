package com.calteto.telephony;

import java.util.TimerTask;

class UiRefreshTimerTask extends TimerTask {
    final CTelephony telephony;

    UiRefreshTimerTask(CTelephony telephony) {
        super();
        this.telephony = telephony;
    }

    @Override
    public void run() {
        // The delay is over. Timer threads must not touch views, so refreshTask is posted to the
        // UI thread.
        this.telephony.delayTimer = null;
        this.telephony.runOnUiThread(this.telephony.refreshTask);
    }
}
