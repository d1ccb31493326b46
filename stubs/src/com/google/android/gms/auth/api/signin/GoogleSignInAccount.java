/*
 * Stand-in for Google Sign-In's account (com.google.android.gms:play-services-auth; see GoogleSignIn): the account
 * typed on the stand-in's sign-in screen.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Keeps an account's email, id, names and photo, set once, returned by getters.
 */
public class GoogleSignInAccount {

    private final String email, id, givenName, familyName;
    private final Uri photoUrl;

    GoogleSignInAccount(String email, String id, String givenName, String familyName, Uri photoUrl) {
        this.email = email;
        this.id = id;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
