/*
 * Click handler that shows the NoBTMonitoring toast when checkboxPref_BT_details is turned on
 * while checkboxPref_BT is off.
 */
package com.calteto.telephony;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.Toast;

class BtDetailsClickListener implements Preference.OnPreferenceClickListener
{
    final SharedPreferences prefs;
    final preferences owner;

    BtDetailsClickListener(preferences activity, SharedPreferences preferences)
    {
        owner = activity;
        prefs = preferences;
    }

    public boolean onPreferenceClick(Preference ppe) {
    	// Both keys are read from prefs on each click, and a missing key counts as false; any
    	// other combination does nothing.
    	if (prefs.getBoolean("checkboxPref_BT", false) == false && prefs.getBoolean("checkboxPref_BT_details", false) == true)
        {
    		Toast.makeText(owner.getBaseContext(), ppe.getContext().getResources().getString(R.string.NoBTMonitoring), Toast.LENGTH_LONG).show();
        }
    	return true; 
    }
}
