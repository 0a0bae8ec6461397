/*
 * Runs the app on a device with Bluetooth on and feeds it neighbour cells, service state, a
 * serving cell, signal readings, a connected Wi-Fi network and one LE device. It then prints each
 * visible text on the main screen, renders the whole window to a PNG, and prints the log after the
 * screen is shut down. Native graphics mode lets the draw call produce real pixels.
 */
package com.calteto.telephony;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.ServiceState;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would and plays the device's part: a fresh install, OK on the
 * first-run notice, the permissions granted, then the radios report. It prints what the main
 * screen shows and radio.txt, and writes target/main-screen.png. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void run() throws Exception {
        Device device = new Device();
        // Bluetooth is switched on before start, so the app finds it enabled from the outset.
        shadowOf(Device.bluetooth()).setEnabled(true);
        CTelephony app = device.start();

        device.neighbours(12, 0x2301, 8, 0x2302);
        device.serviceState(ServiceState.STATE_IN_SERVICE);
        device.cell(1234, 56789);
        device.signal(20);
        device.wifiConnected("HomeNet", "00:11:22:33:44:55", -58, 2437);
        BluetoothDevice headset = Device.btDevice("66:77:88:99:AA:BB", "Headset", 0x240404,
                BluetoothDevice.DEVICE_TYPE_LE);
        device.leFound(headset, -70, new byte[] {2, 1, 6});
        device.signal(21);

        System.out.println("== Main screen");
        print((ViewGroup) app.findViewById(R.id.linearLayout));
        View root = app.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 720 by 1280 pixels, the size of the
        // bitmap it is drawn into, so the drawing fills the image.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The activity goes through pause, stop and destroy first, so the printed radio.txt
        // includes whatever the app writes during its teardown.
        device.controller.pause().stop().destroy();
        System.out.println("== radio.txt");
        System.out.println(new String(Files.readAllBytes(new File(app.getFilesDir(), "radio.txt").toPath())));
        System.out.println("== wrote " + png.getAbsolutePath());
    }

    private static void print(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Invisible and gone children are skipped together with everything beneath them, so
            // the printout follows what is on screen; visible views that are neither groups nor
            // text are ignored.
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child instanceof ViewGroup) {
                print((ViewGroup) child);
            } else if (child instanceof TextView) {
                System.out.println(((TextView) child).getText());
            }
        }
    }
}
