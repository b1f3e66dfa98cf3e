// Stand-in for the Smart AdServer SDK (com.smartadserver, not served): the failure a load ends
// with, since no ad is served here.
package com.smartadserver.android.library.exception;

import com.smartadserver.android.library.model.SASAdPlacement;

public class SASNoAdToDeliverException extends Exception {
    public SASNoAdToDeliverException(SASAdPlacement placement) {
        super("No ad to deliver for site " + placement.siteId + ", page " + placement.pageId
                + ", format " + placement.formatId);
    }
}
