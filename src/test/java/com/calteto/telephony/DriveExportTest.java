/*
 * Drives the Drive export screen against a local DriveServer, which start() starts and stop()
 * stops around each test. It checks the result code the screen returns under "returnKey2", its
 * toast and the files the server holds. Most tests click the drive menu item, build drive2 from
 * the intent that click started, and wait in run() until it finishes. The refused-access and
 * cancel tests build the screen and drive it by hand instead. Setup grants account access and adds
 * one account, so each error test undoes just the piece it exercises.
 */
package com.calteto.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.ServiceState;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import drivestub.DriveServer;

/** Log export to Google Drive through the menu, drive2, Google's client and the replacement service. */
@RunWith(RobolectricTestRunner.class)
public class DriveExportTest {
    private DriveServer drive;
    private Device device;
    private CTelephony app;

    @Before
    public void start() throws Exception {
        drive = DriveServer.start();
        device = new Device();
        // Account access is granted and one account is added before the app starts, so an export
        // finds an account without asking; the no-account and refused-access tests each undo one
        // of these two steps.
        shadowOf(device.context).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(device.context)).addAccount(new Account("radio.user@gmail.com", "com.google"));
        app = device.start();
    }

    @After
    public void stop() {
        drive.stop();
    }

    /** The menu's drive item; returns drive2 once it has finished. */
    private drive2 export() throws Exception {
        // Device.started gives the intent that started drive2, and run() builds the screen from
        // it.
        shadowOf(app).clickMenuItem(R.id.drive);
        return run(Device.started(app, drive2.class));
    }

    private static drive2 run(Intent intent) throws Exception {
        drive2 screen = Robolectric.buildActivity(drive2.class, intent).setup().get();
        // Polls up to 200 times with 50 ms sleeps, about ten seconds in all, while the export
        // works; if the screen never finishes, run() still returns and the result assertions fail
        // rather than hang.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            Device.idle();
        }
        // One more sleep and idle after the loop gives work posted as the screen finishes a chance
        // to run before its result and toast are read.
        Thread.sleep(50);
        Device.idle();
        return screen;
    }

    private static int code(Activity screen) {
        // The default 0 matches none of the codes the tests expect: 1 after a read, 2 after
        // creating, 3 after updating and -1 on errors.
        return shadowOf(screen).getResultIntent().getIntExtra("returnKey2", 0);
    }

    private String log() throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "radio.txt").toPath()), StandardCharsets.UTF_8);
    }

    private DriveServer.StoredFile stored() {
        // Exactly one file must be stored; called again after the second export, this shows the
        // update reused the file rather than adding another.
        assertEquals(1, drive.files.size());
        return drive.files.values().iterator().next();
    }

    @Test
    public void firstExportCreatesTheFileAndTheNextUpdatesIt() throws Exception {
        device.serviceState(ServiceState.STATE_IN_SERVICE);
        device.cell(1234, 56789);
        drive2 screen = export();
        assertEquals(2, code(screen));
        DriveServer.StoredFile file = stored();
        assertEquals("radio.txt", file.title);
        assertEquals("text/plain", file.mimeType);
        assertEquals("Radio status", file.description);
        assertEquals(log(), new String(file.content, StandardCharsets.UTF_8));
        // The log line puts the second cell argument first, then the first padded to five digits:
        // cell(1234, 56789) gives 56789,01234.
        assertTrue(log().contains("56789,01234 |roaming"));

        device.cell(1234, 11111);
        screen = export();
        assertEquals(3, code(screen));
        // The update toast is the file name followed directly by the drive2_update_ok text.
        assertEquals("radio.txt" + app.getString(R.string.drive2_update_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(log(), new String(stored().content, StandardCharsets.UTF_8));
        assertTrue(log().contains("11111,01234 |roaming"));
    }

    @Test
    public void readModeDownloadsTheFoundFile() throws Exception {
        // An export first puts radio.txt on the server, so read mode has a file to find.
        export();
        File folder = Files.createTempDirectory("drive").toFile();
        // Read mode is chosen with EXTRA_FILE_READ 1 and writes into the folder named by
        // EXTRA_INTERNAL_STORAGE_FILESDIR, a temporary one here so the download is kept apart from
        // the app's own radio.txt.
        drive2 screen = run(new Intent(app, drive2.class)
                .putExtra("com.drive2.EXTRA_FILE_NAME", "radio.txt")
                .putExtra("com.drive2.EXTRA_FILE_READ", 1)
                .putExtra("com.drive2.EXTRA_INTERNAL_STORAGE_FILESDIR", folder.toString()));
        assertEquals(1, code(screen));
        assertEquals(new String(stored().content, StandardCharsets.UTF_8),
                new String(Files.readAllBytes(new File(folder, "radio.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void noNetworkEndsWithItsError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) device.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both Wi-Fi and mobile are reported disconnected, so neither counts as a network.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        device.nameNetworks();
        drive2 screen = export();
        assertEquals(-1, code(screen));
        assertEquals(app.getString(R.string.drive2_err_nonetwork), ShadowToast.getTextOfLatestToast());
        assertTrue(drive.files.isEmpty());
    }

    @Test
    public void noAccountEndsWithItsError() throws Exception {
        shadowOf(AccountManager.get(device.context)).removeAllAccounts();
        drive2 screen = export();
        assertEquals(-1, code(screen));
        assertEquals(app.getString(R.string.drive2_err_noaccount), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedAccountAccessEndsWithItsError() throws Exception {
        shadowOf(device.context).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(app).clickMenuItem(R.id.drive);
        // Built directly rather than through run(), because this flow stops at the warning dialog
        // and each step is driven by hand.
        drive2 screen = Robolectric.buildActivity(drive2.class, Device.started(app, drive2.class)).setup().get();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.drive2_account_grant_warning), shadowOf(warning).getMessage().toString());
        Device.click(warning, DialogInterface.BUTTON_POSITIVE);
        assertEquals(113, shadowOf(screen).getLastRequestedPermission().requestCode);
        // The denial is delivered straight to the screen's callback with the same request code,
        // 113, that it asked with.
        screen.onRequestPermissionsResult(113, new String[] {Manifest.permission.GET_ACCOUNTS},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.drive2_err_account_grant), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, code(screen));
    }

    @Test
    public void cancellingTheProgressEndsTheScreen() throws Exception {
        shadowOf(app).clickMenuItem(R.id.drive);
        synchronized (drive) { // the service answers nothing meanwhile
            drive2 screen = Robolectric.buildActivity(drive2.class, Device.started(app, drive2.class)).setup().get();
            // Cancelling while the upload has had no answer must finish the screen by itself,
            // without waiting for the server.
            screen.progressDialog.cancel();
            Device.idle();
            assertTrue(screen.isFinishing());
        }
    }
}
