/*
 * Gathers the advertising ID, its limit-ad-tracking flag and the device location into public
 * static fields that other code reads directly. fetchAdvertisingId starts an AdvertisingInfoTask
 * only when no ID is cached; otherwise it answers the optional listener at once. It then either
 * blanks the location or starts a LocationCollector, whose callback writes the location field.
 */
package tv.melsadex.sdk.android.engine.web.playservices;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import tv.melsadex.logger.ConsoleLog;

public class PlayServicesManager implements LocationListener, AdvertisingInfoTask.Listener {

  public static String location;
  public static String advertisingId;
  public static Boolean limitAdTracking = false;

  @Nullable private OnAdvertisingIdAvailableListener advertisingIdListener;

  /**
   * Stays null when the constructor gets a null context, and that null is then passed to the task
   * and the collector.
   */
  private Context appContext;

  public PlayServicesManager(Context context) {
    if (context != null) {
      appContext = context.getApplicationContext();
    }
  }

  public void setAdvertisingIdListener(
      @Nullable OnAdvertisingIdAvailableListener advertisingIdListener) {
    this.advertisingIdListener = advertisingIdListener;
  }

  public void fetchAdvertisingId(boolean isLmtEnabled) {
    if (advertisingId == null) {
      new AdvertisingInfoTask(this).execute(appContext);
    } else {
      if (advertisingIdListener != null) {
        advertisingIdListener.onAdvertisingIdAvailable(advertisingId, limitAdTracking);
      }
    }

    // With limited ad tracking the location is blanked and not requested. Because the value is
    // empty, a later call without limited tracking requests it again.
    if (isLmtEnabled) {
      location = "";
    } else {
      if (TextUtils.isEmpty(location)) {
        requestLocation(appContext);
      }
    }
  }

  private void requestLocation(Context context) {
    try {
      new LocationCollector(this).requestLocation(context);
    } catch (NoClassDefFoundError noClassDefFoundError) {
      onLocationResult(false, "No play services");
    }
  }

  public interface OnAdvertisingIdAvailableListener {
    void onAdvertisingIdAvailable(String advertisingId, boolean isLmtEnabled);
  }

  @Override
  public void onLocationResult(boolean success, String value) {
    if (success) {
      location = value;
      ConsoleLog.i("PlayServicesManager", "Location received : " + location);
    } else {
      ConsoleLog.d("PlayServicesManager", "Fail to retrieve location");
      // Left empty, so the next fetchAdvertisingId without limited tracking asks for the location
      // again.
      location = "";
    }
  }

  @Override
  public void onAdvertisingIdResult(String id, boolean limitedAdTrackingEnabled) {
    advertisingId = id;
    limitAdTracking = limitedAdTrackingEnabled;

    if (advertisingIdListener != null) {
      advertisingIdListener.onAdvertisingIdAvailable(id, limitedAdTrackingEnabled);
    }
  }
}
