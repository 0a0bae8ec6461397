/*
 * Supplies TelephonyManager's neighbour cell list from a shared static list that test code fills.
 */
package com.calteto.telephony;

import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The phone's neighbour list, which Robolectric's TelephonyManager leaves null. */
@Implements(TelephonyManager.class)
public class ShadowNeighboringCells extends ShadowTelephonyManager {
    static final List<NeighboringCellInfo> cells = new ArrayList<NeighboringCellInfo>();

    @Implementation
    protected List<NeighboringCellInfo> getNeighboringCellInfo() {
        // A new ArrayList on each call, so a caller changing its list leaves cells untouched, and
        // later changes to cells leave a list already returned unchanged.
        return new ArrayList<NeighboringCellInfo>(cells);
    }
}
