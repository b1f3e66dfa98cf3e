// Stand-in for the Smart AdServer SDK (com.smartadserver, not served): an interstitial. No ad is
// served: each load ends, on the main thread, in onInterstitialAdFailedToLoad with a
// SASNoAdToDeliverException, and show() in onInterstitialAdFailedToShow.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;

public class SASInterstitialManager {
    public interface InterstitialListener {
        void onInterstitialAdLoaded(SASInterstitialManager manager, SASAdElement adElement);

        void onInterstitialAdFailedToLoad(SASInterstitialManager manager, Exception e);

        void onInterstitialAdShown(SASInterstitialManager manager);

        void onInterstitialAdFailedToShow(SASInterstitialManager manager, Exception e);

        void onInterstitialAdClicked(SASInterstitialManager manager);

        void onInterstitialAdDismissed(SASInterstitialManager manager);

        void onInterstitialAdVideoEvent(SASInterstitialManager manager, int videoEvent);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SASAdPlacement placement;
    private InterstitialListener interstitialListener;
    private boolean destroyed;

    public SASInterstitialManager(Context context, SASAdPlacement placement) {
        this.placement = placement;
    }

    public InterstitialListener getInterstitialListener() {
        return interstitialListener;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            if (!destroyed && interstitialListener != null) {
                interstitialListener.onInterstitialAdFailedToLoad(this, new SASNoAdToDeliverException(placement));
            }
        });
    }

    public void show() {
        mainHandler.post(() -> {
            if (!destroyed && interstitialListener != null) {
                interstitialListener.onInterstitialAdFailedToShow(this, new SASNoAdToDeliverException(placement));
            }
        });
    }

    public void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
