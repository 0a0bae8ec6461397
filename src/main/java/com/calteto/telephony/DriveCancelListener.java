/*
 * Relays a dialog cancel to its drive2 owner: it logs the cancel and posts a message with what 0
 * and the object "cancel" to the owner's handler.
 */
package com.calteto.telephony;

import android.content.DialogInterface;
import android.os.Message;

class DriveCancelListener implements DialogInterface.OnCancelListener {

    final drive2 owner;

    DriveCancelListener(drive2 owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.logMessage("cancel listener !!!");
        Message message = owner.handler.obtainMessage(0, "cancel");
        owner.handler.sendMessage(message);
    }
}
