/*
 * Turns cancelling the progress dialog into a what-0 message that carries the cancel string, so
 * the handler treats it as an error and finishes the activity.
 */
package com.calteto.telephony;

import android.content.DialogInterface;
import android.os.Message;

class DriveCancelListener2 implements DialogInterface.OnCancelListener {
final drive2 activity;

  DriveCancelListener2(drive2 activity) {
    this.activity = activity;
  }

@Override
public void onCancel(DialogInterface dialog) {
		activity.logMessage("cancel listener !!!");

		// what 0 is handled as MSG_ERR
		Message msg1 = activity.handler.obtainMessage(0, activity.getString(R.string.drive2_progressdialog_cancel));
		activity.handler.sendMessage(msg1);
}
}
