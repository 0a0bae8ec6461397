/*
 * Stateless static helpers that turn raw radio and system readings into values the rest of the app
 * uses. They also query connectivity, Wi-Fi and Bluetooth state through Android system services.
 * formatDuration builds on timeoutSeconds, and isBluetoothEnabled builds on isEmulator, so a
 * change to either of those carries through.
 */
package com.calteto.telephony;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;

import java.util.Date;

public final class Utils
{

    /**
     * Prints at most maxLen bytes as two lowercase hex digits each. A space follows indexes 8, 16
     * and so on, so for 10 bytes the space comes after the ninth byte.
     */
    public static String toHexString(byte[] raw, int maxLen)
    {
        StringBuilder sb = new StringBuilder();
        int lim = raw.length;
        if (lim > maxLen)
        {
            lim = maxLen;
        }
        for (int i = 0; i < lim; ++i)
        {
            sb.append(String.format("%02x", raw[i]));
            if ((i % 8) == 0 && i > 0)
            {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    public static void sleep(int milisec)
    {
        try
        {
            Thread.sleep(milisec);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    public static void vibrate(Context context)
    {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 1000 ms using the older one-argument call, which is why the deprecation
        // warning is suppressed.
        v.vibrate(1000);
    }

    public static boolean isEmulator()
    {
        return Build.MANUFACTURER.equals("unknown") ||
                (
                        Build.BRAND.equals("google") && Build.PRODUCT.equals("sdk_gphone_x86")
                );
    }

    public static int signalLevel(int dbm)
    {
        // Maps dBm onto 0..31 in 2 dB steps: -113 gives 0, -85 gives 14, and -51 or stronger is
        // capped at 31.
        int signalLevel = (dbm+113)/2;
        if (signalLevel < 0) signalLevel = 0;
        if (signalLevel > 31) signalLevel = 31;
        return signalLevel;
    }


    // 1 = wifi connected, 2 = mobile connected, 3 = both
    public static int getNetworkType(Context context)
    {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfos = connMgr.getAllNetworkInfo();

        // Starts at 0, which is returned when neither Wi-Fi nor mobile is connected. The bits are
        // ORed, so several entries of one type still set the same single bit.
        int nettype = 0;
        for (NetworkInfo info : networkInfos)
        {
            if (info.getTypeName().equalsIgnoreCase("WIFI"))
            {
                if (info.isConnected())
                {
                    nettype = nettype | 1;
                }
            }
            if (info.getTypeName().equalsIgnoreCase("MOBILE"))
            {
                if (info.isConnected())
                {
                    nettype = nettype | 2;
                }
            }
        }
        return nettype;
    }

    public static long currentTimeMillis()
    {
        return (new Date()).getTime();
    }

    static public int wifiChannel(int frequency)
    {
        int channel = -1;
        // 2.4 GHz counts from channel 1 at 2412 MHz: 2437 → 6. Channel 14 stands apart at 2484.
        if (frequency >= 2412 && frequency <= 2484)
        {
            channel = frequency == 2484 ? 14 : (frequency - 2412) / 5 + 1;
        } else if (frequency >= 5170 && frequency <= 5825)
        {
            // 5 GHz channels step by 5 MHz from channel 34 at 5170: 5180 gives 36 and 5825 gives
            // 165. Frequencies outside both bands return -1.
            channel = (frequency - 5170) / 5 + 34;
        }
        return channel;
    }


    public static NetworkInfo.State getWifiState(Context context)
    {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfos = connMgr.getAllNetworkInfo();

        // If several Wi-Fi entries exist, the last one's state wins; null means none was found.
        NetworkInfo.State state = null;
        for (NetworkInfo info : networkInfos)
        {
            if (info.getTypeName().equalsIgnoreCase("WIFI"))
            {
                state = info.getState();
            }
        }
        return state;
    }

    public static boolean isBluetoothEnabled()
    {
        boolean ret = false;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // On an emulator this always reports false, even when an adapter exists.
        if (isEmulator() == false)
        {
            ret = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
        }
        return ret;
    }

    public static int timeoutSeconds(int p_value)
    {
        // p_value is a percentage of 120 minutes, returned in seconds: 50 gives 3600 and 100 gives
        // 7200. A result of 0 is replaced by 60.
        int timeout = (p_value * 120 * 60) / 100;
        if (timeout == 0)
        {
            timeout = 60;
        }
        return timeout;
    }

    public static boolean isWifiEnabled(Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public static String formatDuration (int p_value)
    {
        // Uses the same seconds as timeoutSeconds and drops leftover seconds: 50 gives "01 Hours
        // 00 Minutes", and 0 gives "00 Hours 01 Minutes".
        int timeout = timeoutSeconds(p_value);
        int hours = timeout/3600;
        timeout = timeout % 3600;

        int minutes = timeout / 60;

        return String.format("%02d Hours %02d Minutes",  hours,  minutes);
    }

}
