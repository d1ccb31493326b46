/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps): the real one only works through the
 * Google Play services app, which no host here has (under Robolectric its map never becomes ready).
 * It keeps only the members this app calls; a camera update holds either a whole camera position or only a new target.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLng target;

    CameraUpdate(CameraPosition position, LatLng target) {
        this.position = position;
        this.target = target;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return CameraPosition.builder().target(target).zoom(current.zoom)
                .tilt(current.tilt).bearing(current.bearing).build();
    }
}
