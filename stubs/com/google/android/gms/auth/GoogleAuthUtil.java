/*
 * Stand-in for Google Play services' GoogleAuthUtil, the sign-in service, which is not rebuilt
 * here: it hands out a bearer token made from the account and scope it is given.
 */
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws GoogleAuthException {
        if (accountName == null || accountName.length() == 0) {
            throw new GoogleAuthException("no account");
        }
        return "token:" + accountName + ":" + scope;
    }

    /** Tokens are made afresh on each call, so there is nothing to forget. */
    public static void invalidateToken(Context context, String token) {
    }
}
