/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps): the real one only works through the
 * Google Play services app, which no host here has (under Robolectric its map never becomes ready).
 * It keeps only the members this app calls.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
