/*
 * Radio-group listener that saves the chosen Bluetooth scan mode on the owner and then closes its
 * dialog.
 */
package com.calteto.telephony;

import android.os.Build;
import android.widget.RadioGroup;
import android.widget.Toast;

class ScanModeCheckedListener implements RadioGroup.OnCheckedChangeListener
{
    final preferences_btscan owner;

    ScanModeCheckedListener(preferences_btscan activity)
    {
        owner = activity;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        if (checkedId == R.id.mode1)
        {
            owner.setScanMode("1");
        } else if (checkedId == R.id.mode3)
        {
            owner.setScanMode("3");
        } else if (checkedId == R.id.mode2)
        {
            // Mode "2" needs API level 18, where Bluetooth LE scanning first appeared. On older
            // devices a toast shows and the stored mode stays unchanged.
            if (Build.VERSION.SDK_INT < 18)
            {
                String strMessage = owner.getContext().getResources().getString(R.string.NoBluetoothScanLE);
                Toast.makeText(owner.getContext(), strMessage, Toast.LENGTH_SHORT).show();
            } else
            {
                owner.setScanMode("2");
            }
        }
        // The dialog closes in every branch, including the refused one.
        owner.getDialog().dismiss();
    }
}
