package com.calteto.telephony;

import android.view.View;

class ViewLongClickListener implements View.OnLongClickListener {
    final CTelephony telephony;

    ViewLongClickListener(CTelephony telephony) {
        this.telephony = telephony;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false lets the click fire afterwards, and longPressed makes that click skip
        // its toggle.
        telephony.longPressed = true;
        if (telephony.paused) {
            telephony.togglePause();
        }
        DebugLog.clearLog();
        return false;
    }
}
