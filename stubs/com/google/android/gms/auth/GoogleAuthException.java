/*
 * Stand-in for Google Play services' GoogleAuthException, which is not served by any registry.
 * Only what Google's Drive client catches.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
