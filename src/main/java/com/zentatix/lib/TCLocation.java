/*
 * Feeds fused-location coordinates into TCState through a lazily created singleton. getInstance
 * builds the instance only once fine-location permission is granted. The constructor creates and
 * connects a Google API client only when Play Services report success, so the later methods that
 * use the client check it for null first. After connecting, onConnected requests periodic updates
 * and pushes the last known fix, and onLocationChanged pushes each new one. The stop, start and
 * battery methods remove or re-request updates, and TCState is told when location becomes
 * unavailable.
 */
package com.zentatix.lib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zentatix.lib.core.TCLogger;
import com.zentatix.lib.core.TCPermissions;

public class TCLocation implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    @SuppressLint("StaticFieldLeak")
    private static volatile TCLocation INSTANCE;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private Context appContext;
    /**
     * Update interval for the location request. It is read only when the singleton is constructed,
     * where 0 means the kTCLocationUpdateIntervalInMS default, so it must be set before the first
     * successful getInstance.
     */
    public static int GPSInterval;

    private TCLocation(Context context) {
        // Keeps the application context rather than the caller's, since the static singleton
        // outlives any activity passed in.
        appContext = context.getApplicationContext();
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS) {
            googleApiClient = new GoogleApiClient.Builder(appContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            if(GPSInterval == 0)
                GPSInterval = TCSDKConstants.kTCLocationUpdateIntervalInMS;
            locationRequest.setInterval(GPSInterval);
            // The connection completes asynchronously, and updates are requested later in
            // onConnected, not here.
            googleApiClient.connect();
        }
    }

    public static TCLocation getInstance(final Context context) {
        // Without the permission no instance is created and the stored INSTANCE is returned as is,
        // which is null if it was never built, so callers must handle null.
        if(TCPermissions.checkForPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Double-checked locking on the volatile field, so concurrent first calls construct
            // only one instance.
            if (INSTANCE == null) {
                synchronized (TCLocation.class) {
                    if (INSTANCE == null) INSTANCE = new TCLocation(context);
                }
            }
        }
        else{
            TCLogger.getInstance().logMessage("Please ask permission to use LOCATION before instantiating TCLocation", 6);
        }
        return INSTANCE;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onConnected(@Nullable final Bundle bundle) {
        // The permission is checked again at connection time because it may have changed since
        // getInstance.
        if (TCPermissions.checkForPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            // getLastLocation can return null when no fix is known yet; in that case TCState waits
            // for onLocationChanged.
            if (location != null)
                TCState.getInstance().setLongitudeLatitude(location.getLongitude(), location.getLatitude());
        }
    }

    @Override
    public void onConnectionSuspended(final int cause) {
        // Reconnects right away and reports location unavailable until onConnected supplies a fix
        // again.
        googleApiClient.connect();
        TCState.getInstance().locationUnavailable();
    }

    @Override
    public void onConnectionFailed(@NonNull final ConnectionResult connectionResult) {
        TCLogger.getInstance().logMessage("Location error: " + connectionResult.getErrorCode(), 6);
    }

    @Override
    public void onLocationChanged(final Location location) {
        TCState.getInstance().setLongitudeLatitude(location.getLongitude(), location.getLatitude());
    }

    public void onLowBattery() {
        // TCState calls this on low battery and calls onBatteryAvailable to resume updates once
        // the level recovers.
        stopListeningToLocation();
    }

    public void stopListeningToLocation() {
        // the client is only built when Google Play Services are available
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            TCState.getInstance().locationUnavailable();
        }
    }

    @SuppressLint("MissingPermission")
    public void startListeningToLocation() {
        // Needs a built client and the permission; TCState calls this when it receives the
        // Starting SDK notification.
        if (googleApiClient != null && TCPermissions.checkForPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @SuppressLint("MissingPermission")
    public void onBatteryAvailable() {
        // Requests updates only while the client is connected; onConnected requests them once a
        // connection is made.
        if (googleApiClient != null && googleApiClient.isConnected() && TCPermissions.checkForPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }
}
