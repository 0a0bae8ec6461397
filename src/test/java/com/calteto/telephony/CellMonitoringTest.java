/*
 * Pushes service state, cell location, neighbour lists and GSM signal strength through
 * Robolectric's telephony shadow into a started CTelephony. It then checks the cell fields, the
 * log view, the beep and the signal graph. Service state is set before a location in each test,
 * since a location received out of service changes nothing. Preference flags switch hex ids,
 * neighbour reporting and RSSI logging, and neighbour cells come from ShadowNeighboringCells,
 * which Device fills before the report that reads them.
 */
package com.calteto.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The cell job: PhoneStateTracker's reports as CTelephony registers it. */
@RunWith(RobolectricTestRunner.class)
public class CellMonitoringTest {
    private Device device;
    private CTelephony app;

    @Before
    public void start() {
        device = new Device();
        app = device.start();
    }

    @Test
    public void newCellInServiceIsShownAndLogged() {
        device.serviceState(ServiceState.STATE_IN_SERVICE);
        device.cell(1234, 56789);
        assertEquals("56789", device.text(R.id.cellCid));
        // The area code is shown zero-padded to five digits with a trailing space, and a new
        // cell's log line ends in roaming.
        assertEquals("01234 ", device.text(R.id.cellLac));
        assertTrue(device.log(), device.log().contains("|56789,01234 |roaming\n"));
    }

    @Test
    public void cellLineFollowsCallStateHexAndNeighbourSettings() {
        device.serviceState(ServiceState.STATE_IN_SERVICE);
        device.set("checkboxPref_hexa", true);
        device.set("checkboxPref_neighborhood", true);
        // Arguments are rssi, cid pairs, giving two neighbours here.
        device.neighbours(10, 1, 12, 2);
        // An off-hook call makes the log tag the cell change as handover(2) instead of roaming.
        device.phone().setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        device.cell(1234, 56789);
        // Hex mode prints 56789 as eight hex digits, 0000ddd5, and the area 1234 as four, 04d2.
        assertEquals("0000ddd5", device.text(R.id.cellCid));
        assertTrue(device.log(), device.log().contains("|0000ddd5,04d2 |handover(2)\n"));
    }

    @Test
    public void moreThanSixNeighboursAreCountedAndLogged() {
        device.set("checkboxPref_neighborhood", true);
        device.set("checkboxPref_RSSI", true);
        // Seven neighbours are given. The seventh has rssi 16 and cid 7, so it is logged as
        // Cell(6) at 2*16-113 = -81 dBm, which shows indexes count from 0.
        device.neighbours(10, 1, 11, 2, 12, 3, 13, 4, 14, 5, 15, 6, 16, 7);
        device.serviceState(ServiceState.STATE_IN_SERVICE);
        device.cell(1234, 56789);
        device.signal(20);
        // asu 20 becomes 2*20-113 = -73 dBm, and the neighbour count 7 is appended in brackets.
        assertEquals("-73dBm(7)", device.text(R.id.signalGsmSignalStrength));
        assertTrue(device.log(), device.log().contains("|Cell(6)=00007,-81dBm\n"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachNeighbourTraceIsDrawnAtItsOwnLevel() {
        // ListNBCells is set to 2, with two neighbours at levels 5 and 28; the second neighbour's
        // trace is the one checked.
        device.prefs.edit().putString("ListNBCells", "2").commit();
        device.set("checkboxPref_neighborhood", true);
        device.neighbours(5, 1, 28, 2);
        device.serviceState(ServiceState.STATE_IN_SERVICE);
        device.cell(1234, 56789);
        device.signal(15);
        device.signal(15);
        SignalGraphView graph = app.graphView;
        // Exact 600x330 measure and layout make the margins and row height read below match the
        // drawn bitmap.
        graph.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(330, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 600, 330);
        Bitmap bitmap = Bitmap.createBitmap(600, 330, Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));
        int x = (int) graph.leftMargin;
        // Level 28 lies 31-28 = 3 dBm below the top level 31, plus one rowHeight; the pixel at the
        // left margin there must be magenta.
        int y = Math.round(graph.topMargin + (31 - 28) * graph.pixelsPerDbm + graph.rowHeight);
        assertEquals(Color.MAGENTA, bitmap.getPixel(x, y)); // the second neighbour's newest dot
    }

    @Test
    public void unknownAreaShowsPlaceholdersAndLogsError() {
        device.serviceState(ServiceState.STATE_IN_SERVICE);
        // Area 65535 counts as unknown: both fields show all-F placeholders and the log line ends
        // in error.
        device.cell(65535, 42);
        assertEquals("FFFFFFFF", device.text(R.id.cellCid));
        assertEquals("FFFF", device.text(R.id.cellLac));
        assertTrue(device.log(), device.log().contains("|FFFFFFFF,FFFF|error\n"));
    }

    @Test
    public void locationOutOfServiceChangesNothing() {
        device.serviceState(ServiceState.STATE_OUT_OF_SERVICE);
        // The log is captured before the location so the comparison proves nothing was appended.
        String before = device.log();
        device.cell(1234, 56789);
        assertEquals("", device.text(R.id.cellCid));
        assertEquals(before, device.log());
    }

    @Test
    public void signalIsShownInDbmAndLoggedOnlyWithRssi() {
        device.serviceState(ServiceState.STATE_IN_SERVICE);
        device.cell(1234, 56789);
        device.signal(20);
        assertEquals("-73dBm", device.text(R.id.signalGsmSignalStrength));
        // Without the RSSI flag the signal is shown but not logged.
        assertFalse(device.log().contains("-73dBm"));
        device.set("checkboxPref_RSSI", true);
        // asu 99 is sent as CellInfo.UNAVAILABLE, which is shown and logged as "not detectable".
        device.signal(99);
        assertEquals("not detectable", device.text(R.id.signalGsmSignalStrength));
        assertTrue(device.log(), device.log().contains("|56789,01234 |not detectable\n"));
    }

    @Test
    public void powerOffClearsTheCell() {
        device.serviceState(ServiceState.STATE_IN_SERVICE);
        device.cell(1234, 56789);
        device.signal(20);
        // Powering off after a full report empties the cell id, area and signal fields.
        device.serviceState(ServiceState.STATE_POWER_OFF);
        assertEquals("", device.text(R.id.cellCid));
        assertEquals("", device.text(R.id.cellLac));
        assertEquals("", device.text(R.id.signalGsmSignalStrength));
    }

    @Test
    public void newCellBeepsWithBeepSetting() {
        // The low beep's SoundPool is read from its private field so its shadow can report
        // beep_lj_880 as loaded before the beep setting is switched on.
        SoundPool pool = ReflectionHelpers.getField(app.beepLow, "soundPool");
        shadowOf(pool).notifyResourceLoaded(R.raw.beep_lj_880, true);
        device.set("checkboxPref_beep", true);
        device.serviceState(ServiceState.STATE_IN_SERVICE);
        device.cell(1234, 56789);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.beep_lj_880));
    }

    @Test
    public void graphGetsSamplesAndKeepsTheNewestLevelAcrossStarts() {
        device.serviceState(ServiceState.STATE_IN_SERVICE);
        device.cell(1234, 56789);
        device.signal(20);
        // The first graph slot holds level 20 and the cell id of that report.
        assertEquals(20f, app.graphView.levels[0], 0f);
        assertEquals(56789, app.graphView.cellIds[0]);
        device.controller.pause().stop().destroy();

        CTelephony again = device.launch();
        // After a second launch on the same preferences, the newest level sits at the end of the
        // history.
        assertEquals(20f, again.graphView.levels[again.graphView.historySize - 1], 0f);
    }
}
