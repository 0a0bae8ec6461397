/*
 * Radio-group listener that saves an NbCells value from the chosen button and closes the owner's
 * dialog. It then shows a short warning toast if the owner reports the neighborhood setting as
 * disabled.
 */
package com.calteto.telephony;

import android.widget.RadioGroup;
import android.widget.Toast;

class NbCellsModeListener implements RadioGroup.OnCheckedChangeListener
{
    final preferences_nbcells owner;

    NbCellsModeListener(preferences_nbcells activity)
    {
        owner = activity;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Buttons mode1 to mode6 store "1" to "6"; an unknown id stores nothing, but the dialog
        // still closes.
        if (checkedId == R.id.mode1)
        {
            owner.setNbCells("1");
        } else if (checkedId == R.id.mode2)
        {
            owner.setNbCells("2");
        } else if (checkedId == R.id.mode3)
        {
            owner.setNbCells("3");
        } else if (checkedId == R.id.mode4)
        {
            owner.setNbCells("4");
        } else if (checkedId == R.id.mode5)
        {
            owner.setNbCells("5");
        } else if (checkedId == R.id.mode6)
        {
            owner.setNbCells("6");
        }
        owner.getDialog().dismiss();
        // The warning does not block the choice, because the value is already stored when it
        // shows.
        if (!owner.isNeighborhoodEnabled())
        {
            String strMessage = owner.getContext().getResources().getString(R.string.EditPref_warning_random);
            Toast.makeText(owner.getContext(), strMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
