package com.calteto.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallShowsNoticeThenStartsLogging() throws Exception {
        Device device = new Device();
        CTelephony app = device.launch();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.NotifStartFirst),
                shadowOf(notice).getMessage().toString());
        device.acceptNoticeAndGrant();
        assertTrue(app.isRunning);
        device.controller.pause().stop().destroy();
        File log = new File(app.getFilesDir(), "radio.txt");
        String first = Files.readAllLines(log.toPath()).get(0);
        assertTrue(first, first.matches("\\d\\d:\\d\\d:\\d\\d\\| \\*\\*\\*\\* \\d{4}-\\d\\d-\\d\\d \\*\\*\\*\\*"));
    }
}
