package com.calteto.telephony;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The device's part of a run: it launches CTelephony as Android does and answers what the app
 * asks of the user and the system.
 */
class Device {
    ActivityController<CTelephony> controller;
    CTelephony app;

    CTelephony launch() {
        controller = Robolectric.buildActivity(CTelephony.class).setup();
        app = controller.get();
        return app;
    }

    /** OK on the first-run notice, then the requested permissions granted. */
    void acceptNoticeAndGrant() {
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        shadowOf(app.getApplication()).grantPermissions(request.requestedPermissions);
        controller.pause();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        app.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
