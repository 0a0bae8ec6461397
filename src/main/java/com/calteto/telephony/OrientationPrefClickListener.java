/*
 * Click handler that flips the ListOrientation preference between "0" and "1" on each click.
 */
package com.calteto.telephony;

import android.content.SharedPreferences;
import android.preference.Preference;

class OrientationPrefClickListener implements Preference.OnPreferenceClickListener
{
    final SharedPreferences prefs;
    final preferences owner;

    OrientationPrefClickListener(preferences activity, SharedPreferences preferences)
    {
        owner = activity;
        prefs = preferences;
    }

    public boolean onPreferenceClick(Preference ppe)
    {
        String listOrientation = prefs.getString("ListOrientation", "0");
        SharedPreferences.Editor e = prefs.edit();
        // Only "1" turns back to "0". A missing key reads as "0", and any other stored value also
        // becomes "1".
        if (listOrientation.equals("1"))
        {
            e.putString("ListOrientation", "0");
            e.commit();
        } else
        {
            e.putString("ListOrientation", "1");
            e.commit();
        }
        return true;
    }
}
