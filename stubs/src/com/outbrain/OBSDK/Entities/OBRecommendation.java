// Stand-in for the Outbrain SDK (com.outbrain.OBSDK, not served): one recommendation (none is
// served here).
package com.outbrain.OBSDK.Entities;

/**
 * Unlike the SDK, where recommendations arrive only in fetch responses, this one is built from
 * whatever values are passed in, and no fetch here ever yields one.
 */
public class OBRecommendation {
    public static class OBThumbnail {
        private final String url;

        public OBThumbnail(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class OBDisclosure {
        private final String iconUrl;
        private final String clickUrl;

        public OBDisclosure(String iconUrl, String clickUrl) {
            this.iconUrl = iconUrl;
            this.clickUrl = clickUrl;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getClickUrl() {
            return clickUrl;
        }
    }

    private final String content;
    private final String url;
    private final String sourceName;
    private final OBThumbnail thumbnail;
    private final OBDisclosure disclosure;
    private final boolean paid;
    private final boolean video;

    public OBRecommendation(String content, String url, String sourceName, OBThumbnail thumbnail,
            OBDisclosure disclosure, boolean paid, boolean video) {
        this.content = content;
        this.url = url;
        this.sourceName = sourceName;
        this.thumbnail = thumbnail;
        this.disclosure = disclosure;
        this.paid = paid;
        this.video = video;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getSourceName() {
        return sourceName;
    }

    public OBThumbnail getThumbnail() {
        return thumbnail;
    }

    public OBDisclosure getDisclosure() {
        return disclosure;
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean shouldDisplayDisclosureIcon() {
        return disclosure != null && disclosure.getIconUrl() != null;
    }
}
