package com.google.android.gms.maps.model;

// Stand-in for Google Maps' CameraPosition (Google Play services doesn't run here): where the camera
// looks and how far it is zoomed.
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
