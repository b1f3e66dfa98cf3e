// Stand-in for the Melsadex SDK (tv.melsadex.sdk.android, not served): why an ad did not load.
package tv.melsadex.sdk.android;

public class AdFailedReason {
    public static final int ERROR_NOTFILLED = 3;

    private final int errorCode;

    public AdFailedReason(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
