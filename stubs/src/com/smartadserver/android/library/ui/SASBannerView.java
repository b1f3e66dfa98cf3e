// Stand-in for the Smart AdServer SDK (com.smartadserver, not served): a banner view. No ad is
// served: each load ends, on the main thread, in the listener's onBannerAdFailedToLoad with a
// SASNoAdToDeliverException, so the caller's no-ad path runs.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;

public class SASBannerView extends FrameLayout {
    public interface BannerListener {
        void onBannerAdLoaded(SASBannerView bannerView, SASAdElement adElement);

        void onBannerAdFailedToLoad(SASBannerView bannerView, Exception e);

        void onBannerAdExpanded(SASBannerView bannerView);

        void onBannerAdCollapsed(SASBannerView bannerView);

        void onBannerAdResized(SASBannerView bannerView);

        void onBannerAdClicked(SASBannerView bannerView);

        void onBannerAdVideoEvent(SASBannerView bannerView, int videoEvent);

        void onBannerAdClosed(SASBannerView bannerView);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BannerListener bannerListener;
    private boolean destroyed;

    public SASBannerView(Context context) {
        super(context);
    }

    public BannerListener getBannerListener() {
        return bannerListener;
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    public void loadAd(final SASAdPlacement placement) {
        mainHandler.post(() -> {
            if (!destroyed && bannerListener != null) {
                bannerListener.onBannerAdFailedToLoad(this, new SASNoAdToDeliverException(placement));
            }
        });
    }

    /** The height the loaded ad needs: none is loaded, so 0. */
    public int getOptimalHeight() {
        return 0;
    }

    public int getOptimalHeight(int width) {
        return 0;
    }

    public void executeOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else mainHandler.post(runnable);
    }

    public void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
