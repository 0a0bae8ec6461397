package com.calteto.telephony;

import android.view.View;

class ViewClickListener implements View.OnClickListener {
    final CTelephony telephony;

    ViewClickListener(CTelephony telephony) {
        this.telephony = telephony;
    }

    @Override
    public void onClick(View v) {
        // A click that follows a long press only clears longPressed, so the long press does not
        // also toggle pause.
        if (telephony.longPressed) {
            telephony.longPressed = false;
        } else {
            telephony.togglePause();
            if (telephony.paused) {
            }
        }
    }
}
