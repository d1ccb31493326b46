/*
 * Stand-in for the Play services ApiException (com.google.android.gms:play-services-base), the failure the Google
 * Sign-In stand-in (com.google.android.gms.auth.api.signin.GoogleSignIn) reports, with its status code.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    /**
     * This takes the bare code; the real constructor takes a Status.
     */
    public ApiException(int statusCode) {
        super(statusCode + ": ");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
