/*
 * Dialog button handler that stops phone listening and then finishes the CTelephony activity,
 * whichever button was pressed.
 */
package com.calteto.telephony;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener
{
    final CTelephony activity;

    ExitDialogClickListener(CTelephony owner)
    {
        activity = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        activity.stopPhoneListening();
        activity.finish();
    }
}
