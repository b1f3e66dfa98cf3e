// Stand-in for the Melsadex SDK (tv.melsadex.sdk.android, not served): the answer of a location
// request made through LocationCollector.
package tv.melsadex.sdk.android.engine.web.playservices;

public interface LocationListener {
    void onLocationResult(boolean success, String value);
}
