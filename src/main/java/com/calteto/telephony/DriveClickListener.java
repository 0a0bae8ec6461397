/*
 * Forwards a click on any dialog button, whatever the button, to the owner's
 * requestAccountPermission.
 */
package com.calteto.telephony;

import android.content.DialogInterface;

class DriveClickListener implements DialogInterface.OnClickListener {

    final drive2 owner;

    DriveClickListener(drive2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.requestAccountPermission();

    }
}
