// Stand-in for Google Play services (not served here): auth.GoogleAuthException.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
