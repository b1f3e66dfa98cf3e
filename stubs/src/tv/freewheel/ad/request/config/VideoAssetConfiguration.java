// Stand-in for the FreeWheel AdManager SDK (not served): the video asset an ad request is made for.
package tv.freewheel.ad.request.config;

import tv.freewheel.ad.interfaces.IConstants;

public class VideoAssetConfiguration {
    public final String id;
    public final IConstants.IdType idType;
    public final double durationSeconds;
    public final IConstants.VideoAssetDurationType durationType;
    public final IConstants.VideoAssetAutoPlayType autoPlayType;

    public VideoAssetConfiguration(String id, IConstants.IdType idType, double durationSeconds,
                                   IConstants.VideoAssetDurationType durationType,
                                   IConstants.VideoAssetAutoPlayType autoPlayType) {
        this.id = id;
        this.idType = idType;
        this.durationSeconds = durationSeconds;
        this.durationType = durationType;
        this.autoPlayType = autoPlayType;
    }
}
