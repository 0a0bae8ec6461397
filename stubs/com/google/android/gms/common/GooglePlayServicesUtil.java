/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, which is not served by any registry:
 * it returns the open-source licence notice shipped beside it, in open_source_licenses.txt.
 */
package com.google.android.gms.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** The notice, or null when it can't be read. */
    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        InputStream in = GooglePlayServicesUtil.class.getResourceAsStream("open_source_licenses.txt");
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
