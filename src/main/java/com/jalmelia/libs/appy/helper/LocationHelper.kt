package com.jalmelia.libs.appy.helper

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.jalmelia.libs.appy.utils.Loggable
import java.util.WeakHashMap

/**
 * A helper class for location related purposes
 */
object LocationHelper : Loggable {

    const val FINE_LOCATION_PERMISSION_CODE = 101

    /**
     * Written from location callbacks and read from any thread, so it is volatile to make the
     * latest fix visible everywhere.
     */
    @Volatile
    private var lastLocation: Location? = null

    /**
     * Cached on first use from the application context, so later calls ignore the context they are
     * given.
     */
    private var locationManager: LocationManager? = null

    /**
     * Keys are the caller's listeners and values are the wrappers actually registered with the
     * system; the weak keys let an entry disappear once the caller drops its listener, after which
     * that wrapper can no longer be removed here.
     */
    private val locationListenersMap = WeakHashMap<LocationListener, LocationListener>()

    /**
     * Gets the last know location with permission.
     * Be aware that this method could not return a valid location
     *   if the location permission is not granted
     *   and if the permission was granted after a first call to this method
     * @param activity The current activity
     * @return The last known location or null if not available
     */
    fun getLastKnownLocationWithPermission(activity: Activity): Location? {
        // Requesting permission is asynchronous, so this call returns null even if the user grants
        // it; a later call is needed to read a location.
        if (!isLocationPermissionGranted(activity)) {
            requestLocationPermission(activity)
            return null
        } else {
            return getLastKnownLocation(activity)
        }
    }

    /**
     * Gets the last know location.
     *
     * Be aware that this method could not return a valid location
     *   if the location permission was granted last
     *
     * @param context The current context to provide
     * @return The last known location
     */
    @SuppressLint("MissingPermission")
    fun getLastKnownLocation(context: Context): Location? {
        if (isLocationPermissionGranted(context)) {
            val locationManagerLocal = getLocationManager(context)

            if (locationManagerLocal != null) {
                val locationGpsProvider = LocationManager.GPS_PROVIDER
                // The network provider is tried when GPS is unavailable or has no fix.
                val location = if (isProviderAvailable(context, locationGpsProvider)) {
                    locationManagerLocal.getLastKnownLocation(locationGpsProvider)
                } else {
                    null
                }
                if (location != null) {
                    lastLocation = location
                } else {
                    val locationNetworkProvider = LocationManager.NETWORK_PROVIDER
                    if (isProviderAvailable(context, locationNetworkProvider)) {
                        val networkLocation = locationManagerLocal.getLastKnownLocation(locationNetworkProvider)
                        if (networkLocation != null) {
                            lastLocation = networkLocation
                        }
                    }
                }
            }
        }

        // When permission is missing or no provider gives a fix, this returns the previously
        // cached location, which may be stale, or null if none was ever stored.
        return lastLocation
    }

    /**
     * Is fine location permission granted
     * @param context The current context to provide
     * @return True is granted
     */
    fun isLocationPermissionGranted(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Request location permission
     */
    fun requestLocationPermission(activity: Activity) {
        if (!isLocationPermissionGranted(activity)) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                FINE_LOCATION_PERMISSION_CODE
            )
        }
    }

    /**
     * Register to location updates with satisfying location permissions
     * @param context The current context to provide
     * @param listener A listener that will be called on location changes
     */
    @SuppressLint("MissingPermission")
    fun registerLocationUpdates(context: Context, listener: LocationListener) {
        try {
            if (isLocationPermissionGranted(context)) {
                val locationManagerLocal = getLocationManager(context)
                if (locationManagerLocal != null) {
                    val locationProvider = when {
                        // The network provider is preferred here, unlike getLastKnownLocation,
                        // which tries GPS first.
                        isProviderAvailable(context, LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                        isProviderAvailable(context, LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
                        else -> null
                    }

                    if (locationProvider != null) {
                        val wrappedListener = locationListenersMap[listener] ?: wrapCallersListener(listener)
                        // Updates arrive at most every 10 000 ms, and the 0.0f minimum distance
                        // means even a stationary device keeps reporting.
                        locationManagerLocal.requestLocationUpdates(
                            locationProvider,
                            10000,
                            0.0f,
                            wrappedListener
                        )
                        // Stored only after registration succeeds, so a listener whose
                        // registration threw cannot be found by removeLocationUpdates.
                        locationListenersMap[listener] = wrappedListener
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(logTag(), "Failed to register to location updates !", e)
        }
    }

    /**
     * Remove location updates
     * @param context The current context to provide
     * @param listener The listener to remove
     */
    fun removeLocationUpdates(context: Context, listener: LocationListener) {
        try {
            val locationManagerLocal = getLocationManager(context)
            if (locationManagerLocal != null) {
                // Removing the entry first means a second removal for the same listener only logs
                // a warning.
                val correctListener = locationListenersMap.remove(listener)
                if (correctListener != null) {
                    locationManagerLocal.removeUpdates(correctListener)
                    // Location updates removed
                } else {
                    Log.w(logTag(), "Remove location updates failed : listener not found !")
                }
            }
        } catch (e: Exception) {
            Log.e(logTag(), "Remove location updates failed !", e)
        }
    }

    /**
     * Is location permission granted and API available
     * @param context The current context to provide
     * @return True is granted and API available
     */
    fun isLocationAvailable(context: Context): Boolean {
        return isLocationPermissionGranted(context) && (
                isProviderAvailable(context, LocationManager.GPS_PROVIDER)
                    || isProviderAvailable(context, LocationManager.NETWORK_PROVIDER)
                )
    }

    private fun isProviderAvailable(context: Context, provider: String): Boolean {
        val locationManager = getLocationManager(context)
        // True only when the device knows the provider and it is switched on.
        return locationManager?.allProviders?.contains(provider) == true &&
                locationManager.isProviderEnabled(provider)
    }

    private fun getLocationManager(context: Context): LocationManager? {
        if (locationManager == null) {
            locationManager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }
        return locationManager
    }

    private fun wrapCallersListener(listener: LocationListener): LocationListener {
        return object : LocationListener {

            override fun onLocationChanged(location: Location) {
                // Each update refreshes the cache before the caller is told, so
                // getLastKnownLocation sees the newest fix.
                lastLocation = location
                listener.onLocationChanged(location)
            }

            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
                listener.onStatusChanged(provider, status, extras)
            }

            override fun onProviderEnabled(provider: String) {
                listener.onProviderEnabled(provider)
            }

            override fun onProviderDisabled(provider: String) {
                listener.onProviderDisabled(provider)
            }
        }
    }

}
