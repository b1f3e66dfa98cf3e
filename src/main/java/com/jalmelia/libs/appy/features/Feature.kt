/*
 * Lists each toggleable feature with the string id that menu items and name lookups match against,
 * a description, and the fallback value used when no provider supplies one.
 */
package com.jalmelia.libs.appy.features

enum class Feature(val id: String, val description: String, val defaultValue: Boolean) {
    PODCASTS("podcasts", "Enable podcasts support", true),
    RADIO("radio", "Enable radio support", true),
    LIVE_VIDEO("live_video", "Enable Live video support", true),
    LIVE_AUDIO("live_audio", "Enable Live audio support", true),
    LIVE_VIDEO_DAILYMOTION("live_video_dailymotion", "Enable Live video from Dailymotion support", true),
    VERTICAL_LIVE_VIDEO("vertical_live_video", "Enable vertical live video", false),
    /**
     * RemoteFeatureProvider does not cover this entry, so outside the test provider it resolves to
     * false.
     */
    MELSADEX_VALIDATION_MODE("melsadex_validation_mode", "Enable Melsadex validation mode", false),
    REPLAY("replay", "Enable replay support", true),
    CUSTOM_NOTIFICATION_SOUND("custom_notification_sound", "Enable playing custom notification sound", true)
}
