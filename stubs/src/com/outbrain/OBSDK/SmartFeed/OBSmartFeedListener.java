// Stand-in for the Outbrain SDK (com.outbrain.OBSDK, not served): taps in a smart feed.
package com.outbrain.OBSDK.SmartFeed;

import com.outbrain.OBSDK.Entities.OBRecommendation;

public interface OBSmartFeedListener {
    void userTappedOnRecommendation(OBRecommendation rec);

    void userTappedOnAboutOutbrain();

    void userTappedOnAdChoicesIcon(String url);

    void userTappedOnVideo(String url);
}
