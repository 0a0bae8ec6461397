/*
 * Confirm-button handler that applies the dialog's checked items to activity.btDevices and sets
 * logAllDevices from the result.
 */
package com.calteto.telephony;

import android.content.DialogInterface;

class ConfirmCheckListener implements DialogInterface.OnClickListener
{
    final boolean[] checked;
    final CTelephony activity;
    final int index;
    final String[] items;

    ConfirmCheckListener(CTelephony owner, int cat, String[] listItems,
                            boolean[] ifChecked)
    {
        activity = owner;
        index = cat;
        items = listItems;
        checked = ifChecked;
    }

    public void onClick(DialogInterface dialog, int other)
    {
        int checked_count = activity.applyFilterSelection( index,
                items,
                checked,
                activity.btDevices);
        // applyFilterSelection returns the checked count: with 5 devices, 5 checked sets
        // logAllDevices true and 4 sets it false.
        if (checked_count == activity.btDevices.size())
        {
            activity.logAllDevices = true;
        } else
        {
            activity.logAllDevices = false;
        }

    }
}
