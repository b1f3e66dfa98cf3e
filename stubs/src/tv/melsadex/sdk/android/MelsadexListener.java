// Stand-in for the Melsadex SDK (tv.melsadex.sdk.android, not served): the callbacks of an in-read
// ad view.
package tv.melsadex.sdk.android;

public abstract class MelsadexListener {
    public void onAdLoaded(float adRatio) {
    }

    public void onAdDisplayed() {
    }

    public void closeAd() {
    }

    public void onError(String message) {
    }

    public void onAdFailedToLoad(AdFailedReason adFailedReason) {
    }
}
