// Stand-in for Google Maps' Marker: a marker on the map, keeping the options it was made with.
package com.google.android.gms.maps.model;

public class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    /**
     * No-op; the library opens the marker's info window.
     */
    public void showInfoWindow() {
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
