/*
 * Click handler that, when checkboxPref_WIFI is set and Wi-Fi is off, asks the owner to show its
 * Wi-Fi request dialog.
 */
package com.calteto.telephony;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

class WifiSettingsClickListener implements Preference.OnPreferenceClickListener
{
    final preferences owner;

    WifiSettingsClickListener(preferences activity)
    {
        owner = activity;
    }

    public boolean onPreferenceClick(Preference ppe)
    {
        // Unlike the Bluetooth listeners, it fetches the default SharedPreferences from the
        // preference's context on each click.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ppe.getContext());
        if (prefs.getBoolean("checkboxPref_WIFI", false) == true)
        {
            if (Utils.isWifiEnabled(owner.getBaseContext()) == false)
            {
                owner.showWifiRequestDialog(ppe.getContext());
            }
        }
        return true;
    }
}
