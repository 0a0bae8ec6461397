/*
 * Click handler for the checkboxPref_BT_uuid preference. With checkboxPref_BT off it only shows
 * the NoBTMonitoring toast; with it on and checkboxPref_BT_uuid set, it asks the owner to warn if
 * UUIDs are unsupported.
 */
package com.calteto.telephony;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.Toast;

class BtUuidClickListener implements Preference.OnPreferenceClickListener
{
    final SharedPreferences prefs;
    final preferences owner;

    BtUuidClickListener(preferences activity, SharedPreferences preferences)
    {
        owner = activity;
        prefs = preferences;
    }

    public boolean onPreferenceClick(Preference ppe)
    {
        // A missing key counts as false, so monitoring is treated as off until a value is stored.
        if (prefs.getBoolean("checkboxPref_BT", false) == false)
        {
            Toast.makeText(owner.getBaseContext(), ppe.getContext().getResources().getString(R.string.NoBTMonitoring), Toast.LENGTH_LONG).show();
        } else
        {
            if (prefs.getBoolean("checkboxPref_BT_uuid", false) == true)
            {
                owner.warnIfUuidUnsupported(prefs);
            }
        }
        return true;
    }
}
