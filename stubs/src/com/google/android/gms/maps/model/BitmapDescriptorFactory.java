/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps): the real one only works through the
 * Google Play services app, which no host here has (under Robolectric its map never becomes ready).
 * It keeps only the members this app calls.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
