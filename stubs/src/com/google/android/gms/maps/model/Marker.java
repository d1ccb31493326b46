/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps): the real one only works through the
 * Google Play services app, which no host here has (under Robolectric its map never becomes ready).
 * It keeps only the members this app calls,
 * plus showInfoWindow / isInfoWindowShown, which the stand-in map uses while it asks for an info window.
 * The members marked "for tests" let a test read what the app put on the map.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private Object tag;
    private boolean infoWindowShown = false;

    /**
     * This is public here; in the real library only GoogleMap.addMarker makes markers.
     */
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.position;
        this.icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    // for tests: acts as the user's finger. Where the marker stands.
    public LatLng getPosition() {
        return position;
    }

    // for tests: acts as the user's finger. The icon the marker was given (null for the default pin).
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
