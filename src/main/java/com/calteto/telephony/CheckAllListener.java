/*
 * Multi-choice listener for an AlertDialog whose first row works as select-all; each tap is stored
 * in place in the caller's selection array.
 */
package com.calteto.telephony;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.BaseAdapter;
import android.widget.ListView;

class CheckAllListener implements DialogInterface.OnMultiChoiceClickListener
{
    final boolean[] checked;
    final CTelephony activity;
    final int count;

    CheckAllListener(CTelephony owner, boolean[] selection, int map_size)
    {
        activity = owner;
        checked = selection;
        count = map_size;
    }

    public void onClick(DialogInterface dialog, int view, boolean isChecked)
    {
        checked[view] = isChecked;
        if (view == 0)
        {
            // the first item toggles all the others
            ListView list = ((AlertDialog) dialog).getListView();
            // Rows 1 to count-1 follow row 0: with count 4, checking row 0 checks rows 1 to 3.
            // count must not exceed the array length.
            for (int i = 1; i < count; i++)
            {
                checked[i] = isChecked;
                list.setItemChecked(i, isChecked);
            }
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        }
    }
}
