// Stand-in for the Outbrain SDK (com.outbrain.OBSDK, not served): keeps the partner key and the
// requests it is given. No recommendations are served: a fetch answers, on the main thread, with
// an empty response (or a failure before register).
package com.outbrain.OBSDK;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;
import com.outbrain.OBSDK.FetchRecommendations.OBRequest;
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Outbrain {
    private static final String ABOUT_URL = "https://www.outbrain.com/what-is/";
    private static String partnerKey;
    private static boolean testMode;
    private static final List<OBRequest> requests = new ArrayList<>();

    private Outbrain() {
    }

    public static void register(Context context, String key) {
        partnerKey = key;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    /**
     * Unlike the SDK, no request goes over the network: the request is only added to getRequests,
     * and the listener runs later on the main thread, never within this call.
     */
    public static void fetchRecommendations(OBRequest request, RecommendationsListener listener) {
        requests.add(request);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (partnerKey == null) {
                listener.onOutbrainRecommendationsFailure(new IllegalStateException("Outbrain.register was not called"));
            } else {
                listener.onOutbrainRecommendationsSuccess(
                        new OBRecommendationsResponse(Collections.<OBRecommendation>emptyList()));
            }
        });
    }

    public static String getUrl(OBRecommendation recommendation) {
        return recommendation != null ? recommendation.getUrl() : null;
    }

    public static String getOutbrainAboutURL() {
        return ABOUT_URL;
    }

    public static String getOutbrainAboutURL(Context context) {
        return ABOUT_URL;
    }

    public static String getPartnerKey() {
        return partnerKey;
    }

    public static List<OBRequest> getRequests() {
        return requests;
    }
}
