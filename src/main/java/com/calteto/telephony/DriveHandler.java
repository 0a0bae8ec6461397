/*
 * Runs the activity's progress-dialog reactions on the handler's thread, keyed by msg.what. A what
 * of 0 dismisses the dialog and finishes the activity. A what of 2 replaces the dialog text with
 * msg.obj. A what of 1 shows msg.obj as a toast and then dismisses the dialog.
 */
package com.calteto.telephony;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class DriveHandler extends Handler {

final drive2 activity;

  DriveHandler(drive2 activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 0: // MSG_ERR
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
        activity.logMessage("MSG_ERR");
        activity.finish();
        break;

      case 2: // MSG_IND
        if (activity.progressDialog.isShowing()) activity.progressDialog.setMessage((String)msg.obj);
        activity.logMessage("MSG_IND");
        break;

      case 1: // MSG_CNF
    	  String st = (String) msg.obj;
    	  
     	  // Result code 2 skips the toast, but the dialog is still dismissed below.
     	  if(activity.resultCode != 2){
    	     Toast.makeText(activity.context, st, Toast.LENGTH_LONG).show();
     	  }
         if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
         activity.logMessage("MSG_CNF");
         break;
         
      default:
        break;
    }
  }
}
