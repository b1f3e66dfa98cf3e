// Stand-in for the Melsadex SDK (tv.melsadex.sdk.android, not served): the settings of an ad load.
package tv.melsadex.sdk.android;

/**
 * Holds an ad load's page URL and validation flag, set only through the nested Builder.
 */
public class AdSettings {
    public final String pageUrl;
    public final boolean validationMode;

    private AdSettings(String pageUrl, boolean validationMode) {
        this.pageUrl = pageUrl;
        this.validationMode = validationMode;
    }

    public static class Builder {
        private String pageUrl;
        private boolean validationMode;

        public Builder pageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
            return this;
        }

        public Builder enableValidationMode() {
            validationMode = true;
            return this;
        }

        public AdSettings build() {
            return new AdSettings(pageUrl, validationMode);
        }
    }
}
