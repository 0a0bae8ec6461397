/*
 * Select-all listener for a multi-choice AlertDialog: row 0 sets every later row, while any other
 * row changes only its own entry in the caller's array.
 */
package com.calteto.telephony;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.BaseAdapter;
import android.widget.ListView;

class CheckAllListenerAlt implements DialogInterface.OnMultiChoiceClickListener
{
    final boolean[] checked;
    final CTelephony activity;
    final int count;

    CheckAllListenerAlt(CTelephony owner, boolean[] selection, int map_size)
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
    		ListView list =((AlertDialog) dialog).getListView();
    		// Walks rows 1 to count-1, then notifies the adapter so the visible rows redraw with
    		// their new check states.
    		for (int i = 1; i < count; i++)
    		{
    			checked[i] = isChecked;
    			list.setItemChecked(i, isChecked);
    		}
    		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
    	}
    }
}
