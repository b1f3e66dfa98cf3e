/*
 * Looks up the device's last known location through the fused location provider and reports it to
 * a LocationListener, either as a "latitude,longitude" string or as a failure reason.
 * requestLocation answers at once from a static cache shared by all instances, or it builds and
 * connects a GoogleApiClient. In that case the connection callbacks deliver the answer and then
 * release the client. Each failure path empties the cache, so a later request queries again.
 */
package tv.melsadex.sdk.android.engine.web.playservices;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class LocationCollector
    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

  private GoogleApiClient apiClient;
  private LocationListener listener;
  /**
   * Static, so it is shared by every instance. Null or empty means no usable location yet;
   * otherwise it holds "lat,lng".
   */
  private static String cachedLocation;

  public LocationCollector(LocationListener listener) {
    this.listener = listener;
  }

  void requestLocation(Context context) {

    if (!TextUtils.isEmpty(cachedLocation)) {
      // we've got the location before, then return it
      listener.onLocationResult(true, cachedLocation);
    } else {
      // otherwise query the fused location provider if a location permission is granted
      if (context.getPackageManager()
          .checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName())
          == PackageManager.PERMISSION_GRANTED
          || context
              .getPackageManager()
              .checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName())
              == PackageManager.PERMISSION_GRANTED) {
        // Kept in a field so onConnected can read from it and releaseClient can disconnect it. The
        // result arrives later through a callback, not from this method.
        apiClient =
            new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
      } else {
        cachedLocation = "";
        listener.onLocationResult(false, "No permission");
      }
    }
  }

  @Override
  public void onConnected(@Nullable Bundle bundle) {
    try {
      // Inside try because getLastLocation can throw, for example if a permission was revoked
      // after the check. Any Throwable becomes a failure result.
      Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
      if (location != null) {
        // Uses the default double-to-string form, so latitude 48.85 and longitude 2.35 give
        // "48.85,2.35".
        cachedLocation = location.getLatitude() + "," + location.getLongitude();
        listener.onLocationResult(true, cachedLocation);
      } else {
        cachedLocation = "";
        listener.onLocationResult(false, "Null location");
      }
    } catch (Throwable throwable) {
      cachedLocation = "";
      listener.onLocationResult(false, "Exception " + throwable.toString());
    }
    // Runs after every outcome in onConnected, so the client does not stay connected after
    // answering.
    releaseClient();
  }

  @Override
  public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    cachedLocation = "";
    listener.onLocationResult(false, "Connection failed");
    releaseClient();
  }

  @Override
  public void onConnectionSuspended(int i) {
    cachedLocation = "";
    listener.onLocationResult(false, "Connection suspended");
    releaseClient();
  }

  /**
   * apiClient is still null if the permission check failed before any client was built. Callbacks
   * are unregistered before disconnecting so this instance gets no further callbacks.
   */
  private void releaseClient() {
    if (apiClient != null) {
      apiClient.unregisterConnectionCallbacks(this);
      apiClient.unregisterConnectionFailedListener(this);
      apiClient.disconnect();
    }
  }
}
