// Stand-in for the Smart AdServer SDK (com.smartadserver, not served): where an ad is asked for.
package com.smartadserver.android.library.model;

public class SASAdPlacement {
    public final long siteId;
    public final long pageId;
    public final long formatId;
    public final String keywordTargeting;
    public final boolean isMaster;

    public SASAdPlacement(long siteId, long pageId, long formatId, String keywordTargeting, boolean isMaster) {
        this.siteId = siteId;
        this.pageId = pageId;
        this.formatId = formatId;
        this.keywordTargeting = keywordTargeting;
        this.isMaster = isMaster;
    }

    /** For page and format ids held as Int by the caller. */
    public SASAdPlacement(long siteId, int pageId, int formatId, String keywordTargeting, boolean isMaster) {
        this(siteId, (long) pageId, (long) formatId, keywordTargeting, isMaster);
    }
}
