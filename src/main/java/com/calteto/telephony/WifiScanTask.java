package com.calteto.telephony;

import android.net.wifi.WifiManager;

class WifiScanTask implements Runnable {
    final CTelephony telephony;

    WifiScanTask(CTelephony telephony) {
        this.telephony = telephony;
    }

    /**
     * getSystemService("wifi") uses the literal value of Context.WIFI_SERVICE.
     */
    @Override
    public void run() {
        ((WifiManager) this.telephony.getSystemService("wifi")).startScan();
    }
}
