// Stand-in for play-services-maps (not served; Google's map needs the Play services app): a latitude and
// longitude pair, as FrequenciesFragment and MapHelper read it.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Kept as given; the real LatLng clamps latitude and wraps longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
