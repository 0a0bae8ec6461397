/*
 * Click handler for the checkboxPref_BT preference: when that box is set and the adapter is off,
 * it asks the system to turn Bluetooth on.
 */
package com.calteto.telephony;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;

class BtEnableClickListener implements Preference.OnPreferenceClickListener
{
    final SharedPreferences prefs;
    final preferences owner;

    BtEnableClickListener(preferences activity, SharedPreferences preferences)
    {
        owner = activity;
        prefs = preferences;
    }

    public boolean onPreferenceClick(Preference ppe)
    {
        if (prefs.getBoolean("checkboxPref_BT", false) == true)
        {
            // isBluetoothEnabled also reports false on an emulator, so the request is sent there
            // too.
            if (Utils.isBluetoothEnabled() == false)
            {
                Intent enableBluetooth = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The outcome comes back to the owner's onActivityResult with request code 12.
                owner.startActivityForResult(enableBluetooth, 12);
            }
        }
        return true;
    }
}
