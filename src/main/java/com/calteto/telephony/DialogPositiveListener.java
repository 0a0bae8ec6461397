/*
 * Dialog button handler that leaves the dialog as it is and calls checkPermissionsAndStart on the
 * CTelephony instance it holds.
 */
package com.calteto.telephony;

import android.content.DialogInterface;

class DialogPositiveListener implements DialogInterface.OnClickListener {
    final CTelephony telephony;

    DialogPositiveListener(CTelephony telephony) {
        this.telephony = telephony;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        telephony.checkPermissionsAndStart();
    }
}
