/*
 * Click handler for the checkboxPref_BT_adv preference. With checkboxPref_BT off it only shows the
 * NoBTMonitoring toast; with it on and checkboxPref_BT_adv set, it asks the owner to warn if UUIDs
 * are unsupported.
 */
package com.calteto.telephony;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.Toast;

class BtAdvClickListener implements Preference.OnPreferenceClickListener
{
    final SharedPreferences prefs;
    final preferences owner;

    BtAdvClickListener(preferences activity, SharedPreferences preferences)
    {
        owner = activity;
        prefs = preferences;
    }

    public boolean onPreferenceClick(Preference ppe)
    {
        if (prefs.getBoolean("checkboxPref_BT", false) == false)
        {
            Toast.makeText(owner.getBaseContext(), ppe.getContext().getResources().getString(R.string.NoBTMonitoring), Toast.LENGTH_LONG).show();
        } else
        {
            if (prefs.getBoolean("checkboxPref_BT_adv", false) == true)
            {
                owner.warnIfUuidUnsupported(prefs);
            }
        }
        // True tells the framework that the click was handled.
        return true;
    }
}
