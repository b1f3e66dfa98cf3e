// Stand-in for the FreeWheel AdManager SDK (not served): the configuration of an ad request (server, profile, player size, keys and
// values, site section, video asset, slots).
package tv.freewheel.ad.request.config;

import java.util.ArrayList;
import java.util.List;

import tv.freewheel.ad.request.config.utils.Size;

public class AdRequestConfiguration {
    public final String serverUrl;
    public final String profile;
    public final Size playerSize;
    public final List<KeyValueConfiguration> keyValues = new ArrayList<>();
    public final List<TemporalSlotConfiguration> slots = new ArrayList<>();
    public SiteSectionConfiguration siteSection;
    public VideoAssetConfiguration videoAsset;

    public AdRequestConfiguration(String serverUrl, String profile, Size playerSize) {
        this.serverUrl = serverUrl;
        this.profile = profile;
        this.playerSize = playerSize;
    }

    public void addKeyValueConfiguration(KeyValueConfiguration keyValue) {
        keyValues.add(keyValue);
    }

    public void setSiteSectionConfiguration(SiteSectionConfiguration siteSection) {
        this.siteSection = siteSection;
    }

    public void setVideoAssetConfiguration(VideoAssetConfiguration videoAsset) {
        this.videoAsset = videoAsset;
    }

    public void addSlotConfiguration(TemporalSlotConfiguration slot) {
        slots.add(slot);
    }
}
