/*
 * Maps features to remote configuration values read through RemoteConfigValuesHelper. hasFeature
 * lists the entries it covers and isFeatureEnabled reads the matching value, so adding a feature
 * means updating both when blocks together.
 */
package com.jalmelia.libs.appy.features.provider

import com.jalmelia.libs.appy.features.Feature
import com.jalmelia.libs.appy.helper.RemoteConfigValuesHelper

object RemoteFeatureProvider : FeatureProvider {

    /**
     * MELSADEX_VALIDATION_MODE is the one Feature left out, so it gets false from the interface
     * default.
     */
    override fun hasFeature(feature: Feature): Boolean {
        // Add features manually as they are added remotely
        return when (feature) {
            Feature.PODCASTS,
            Feature.RADIO,
            Feature.LIVE_VIDEO,
            Feature.LIVE_AUDIO,
            Feature.LIVE_VIDEO_DAILYMOTION,
            Feature.VERTICAL_LIVE_VIDEO,
            Feature.REPLAY,
            Feature.CUSTOM_NOTIFICATION_SOUND -> true
            else -> super.hasFeature(feature)
        }
    }

    /**
     * Each entry claimed in hasFeature has its own branch; any other feature falls back to its
     * default value.
     */
    override fun isFeatureEnabled(feature: Feature): Boolean {
        return when (feature) {
            // Values are fetched from the helper on each call rather than cached here.
            Feature.PODCASTS -> RemoteConfigValuesHelper.isPodcastFeatureEnabled()
            Feature.RADIO -> RemoteConfigValuesHelper.isRadioFeatureEnabled()
            Feature.LIVE_VIDEO -> RemoteConfigValuesHelper.isLiveVideoFeatureEnabled()
            Feature.LIVE_AUDIO -> RemoteConfigValuesHelper.isLiveAudioFeatureEnabled()
            Feature.LIVE_VIDEO_DAILYMOTION -> RemoteConfigValuesHelper.isDailymotionLiveVideoFeatureEnabled()
            Feature.VERTICAL_LIVE_VIDEO -> RemoteConfigValuesHelper.isVerticalLiveFeatureEnabled()
            Feature.CUSTOM_NOTIFICATION_SOUND -> RemoteConfigValuesHelper.isCustomNotificationSoundFeatureEnabled()
            Feature.REPLAY -> RemoteConfigValuesHelper.isReplayFeatureEnabled()
            else -> super.isFeatureEnabled(feature)
        }
    }
}
