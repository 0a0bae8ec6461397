/*
 * Runnable that gets the WifiManager service through its CTelephony context and requests a Wi-Fi
 * scan on each run.
 */
package com.calteto.telephony;

import android.content.Context;
import android.net.wifi.WifiManager;

class WifiScanTask implements Runnable {
    final CTelephony telephony;

    WifiScanTask(CTelephony telephony) {
        this.telephony = telephony;
    }

    @Override
    public void run() {
        ((WifiManager) this.telephony.getSystemService(Context.WIFI_SERVICE)).startScan();
    }
}
