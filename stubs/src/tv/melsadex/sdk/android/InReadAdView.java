// Stand-in for the Melsadex SDK (tv.melsadex.sdk.android, not served): an in-read ad view. No ad
// is served: each load ends, on the main thread, in the listener's onAdFailedToLoad with
// ERROR_NOTFILLED, and the view stays empty and hidden.
package tv.melsadex.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class InReadAdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int pid;
    private MelsadexListener listener;
    private AdSettings lastSettings;
    private boolean cleaned;

    public InReadAdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPid() {
        return pid;
    }

    public MelsadexListener getListener() {
        return listener;
    }

    public void setListener(MelsadexListener listener) {
        this.listener = listener;
    }

    public AdSettings getLastSettings() {
        return lastSettings;
    }

    public void load(AdSettings settings) {
        lastSettings = settings;
        cleaned = false;
        mainHandler.post(() -> {
            if (!cleaned && listener != null) {
                listener.onAdFailedToLoad(new AdFailedReason(AdFailedReason.ERROR_NOTFILLED));
            }
        });
    }

    /** Cancels a pending load; may be called more than once. */
    public void clean() {
        cleaned = true;
        mainHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
