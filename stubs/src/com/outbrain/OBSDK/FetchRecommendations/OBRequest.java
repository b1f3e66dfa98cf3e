// Stand-in for the Outbrain SDK (com.outbrain.OBSDK, not served): a request for the
// recommendations of a widget on a page.
package com.outbrain.OBSDK.FetchRecommendations;

public class OBRequest {
    public final String url;
    public final int widgetIndex;
    public final String widgetId;

    public OBRequest(String url, int widgetIndex, String widgetId) {
        this.url = url;
        this.widgetIndex = widgetIndex;
        this.widgetId = widgetId;
    }
}
