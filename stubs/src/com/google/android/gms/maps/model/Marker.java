// Stand-in for play-services-maps (not served): a marker the map keeps, with its position, title and
// snippet; showInfoWindow asks the map to show this marker's info window.
package com.google.android.gms.maps.model;

public final class Marker {
    /** Called back by showInfoWindow: the map that holds the marker. */
    public interface InfoWindowHost {
        void showInfoWindow(Marker marker);
    }

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final InfoWindowHost host;

    public Marker(MarkerOptions options, InfoWindowHost host) {
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.host = host;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }
}
