package com.jalmelia.libs.appy.helper

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/**
 * A Map helper class for small purposes
 */
object MapHelper {

    private const val MARKER_PROVIDER = "Marker Provider"

    /**
     * Builds a marker to be display on the map
     * @param city The title of the marker
     * @param value The snippet of the marker
     * @param latitude The latitude to use in order to represent the marker
     * @param longitude The longitude to use in order to represent the marker
     * @return the built marker
     */
    fun buildMarker(city: String, value: String, latitude: Double, longitude: Double) = MarkerOptions()
        .position(LatLng(latitude, longitude))
        .title(city)
        .snippet(value)

    /**
     * Calculates the distance between current location and an added marker
     * @param currentLocation The current user location
     * @param marker The added marker by backend
     * @return distance between current location and an added marker
     */
    fun distanceToMarker(currentLocation: Location, marker: Marker?): Double {
        // A null marker gives 0.0, which cannot be told apart from standing right on the marker.
        return if (marker != null) {
            // Only latitude and longitude are copied, so the result is a straight surface distance
            // in metres that ignores altitude.
            val markerLocation = Location(MARKER_PROVIDER)
            markerLocation.latitude = marker.position.latitude
            markerLocation.longitude = marker.position.longitude

            currentLocation.distanceTo(markerLocation).toDouble()
        } else {
            0.0
        }
    }
}
