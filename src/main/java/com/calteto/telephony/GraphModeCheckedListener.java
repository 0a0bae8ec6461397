/*
 * Radio-group listener that stores the chosen graph mode on the owner and then closes its dialog.
 */
package com.calteto.telephony;

import android.widget.RadioGroup;

class GraphModeCheckedListener implements RadioGroup.OnCheckedChangeListener
{
    final preferences_graphmode owner;

    GraphModeCheckedListener(preferences_graphmode activity)
    {
        owner = activity;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // mode1, mode2 and mode3 map to "0", "1" and "2"; any other id stores nothing, but the
        // dialog still closes.
        if (checkedId == R.id.mode1)
        {
            owner.setGraphMode("0");
        } else if (checkedId == R.id.mode2)
        {
            owner.setGraphMode("1");
        } else if (checkedId == R.id.mode3)
        {
            owner.setGraphMode("2");
        }
        owner.getDialog().dismiss();
    }
}
