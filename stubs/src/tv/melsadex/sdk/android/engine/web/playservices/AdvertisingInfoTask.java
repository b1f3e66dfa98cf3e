// Stand-in for the Melsadex SDK (tv.melsadex.sdk.android, not served): reads the advertising id
// and the limit-ad-tracking flag off the main thread through the served Play services
// (AdvertisingIdClient) and hands them to its listener; when Play services cannot answer, the
// listener is not called, so the id stays unknown and is asked again next time.
package tv.melsadex.sdk.android.engine.web.playservices;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingInfoTask extends AsyncTask<Context, Void, AdvertisingIdClient.Info> {

    public interface Listener {
        void onAdvertisingIdResult(String id, boolean limitedAdTrackingEnabled);
    }

    private final Listener listener;

    public AdvertisingInfoTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected AdvertisingIdClient.Info doInBackground(Context... contexts) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(contexts[0]);
        } catch (Exception e) {
            Log.w("AdvertisingInfoTask", "Advertising id not available", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(AdvertisingIdClient.Info info) {
        if (info != null && listener != null) {
            listener.onAdvertisingIdResult(info.getId(), info.isLimitAdTrackingEnabled());
        }
    }
}
