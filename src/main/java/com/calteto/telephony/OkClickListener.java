/*
 * OK-button handler that applies the dialog's checked items to activity.wifiDevices through
 * applyFilterSelection.
 */
package com.calteto.telephony;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener
{
    final boolean[] checked;
    final CTelephony activity;
    final int index;
    final String[] items;

    OkClickListener(CTelephony owner, int cat, String[] listItems,
                    boolean[] ifChecked)
    {
        activity = owner;
        index = cat;
        items = listItems;
        checked = ifChecked;
    }

    public void onClick(DialogInterface dialog, int view)
    {
        // The returned count is not used here, so logAllDevices keeps its current value.
        activity.applyFilterSelection( index,
                items,
                checked,
                activity.wifiDevices);
    }
}
