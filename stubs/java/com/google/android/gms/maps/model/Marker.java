package com.google.android.gms.maps.model;

// Stand-in for Google Maps' Marker (Google Play services doesn't run here): a marker a GoogleMap
// holds, made from its MarkerOptions.
public final class Marker {

    private final MarkerOptions options;
    private Object tag;
    private boolean infoWindowShown = false;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    // The image the map would draw for this marker.
    public BitmapDescriptor getIcon() {
        return options.getIcon();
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
}
