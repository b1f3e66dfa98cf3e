/*
 * Defines the fixed set of feature flags, each with a string id, a description and a default
 * Boolean. Because they are constants of an enum that implements Feature, code holding a Feature
 * can read all three properties without knowing this type, and the set cannot change at runtime.
 */
package com.garberia.platform.feature.model

import com.garberia.domain.feature.entity.Feature

/**
 * The constructor parameters override Feature's properties, so every constant below passes them in
 * this order: id, description, default value.
 */
enum class FeatureImpl(
    override val id: String,
    override val description: String,
    override val defaultValue: Boolean
) : Feature {
    AUDIO_PLAYER("audio_player", "Enable audio player support", true),
    PODCASTS("podcasts", "Enable podcasts support", true),
    RADIO("radio", "Enable radio support", true),
    LIVE_VIDEO("live_video", "Enable Live video support", true),
    LIVE_AUDIO("live_audio", "Enable Live audio support", true),
    LIVE_VIDEO_DAILYMOTION("live_video_dailymotion", "Enable Live video from Dailymotion support", true),
    VERTICAL_LIVE_VIDEO("vertical_live_video", "Enable vertical live video", false),
    MELSADEX_VALIDATION_MODE("melsadex_validation_mode", "Enable Melsadex validation mode", false),
    REPLAY("replay", "Enable replay support", true),
    CUSTOM_NOTIFICATION_SOUND("custom_notification_sound", "Enable playing custom notification sound", true),
    /**
     * An id is not always the constant name in lowercase. Here it is plural, and ADMAX_MEDIATION
     * and HOME_LIVE_BUTTON use shortened ids, so renaming a constant does not change its id.
     */
    VOD_PREROLL("vod_prerolls", "Enable prerolls on VODs", true),
    LIVE_PREROLL("live_prerolls", "Enable prerolls on live videos", true),
    VERTICAL_LIVE_PREROLL("vertical_live_prerolls", "Enable prerolls on vertical live videos", true),
    ENRICHED_SHOWS("enriched_shows", "Enable enriched shows by requesting /getEmissionsList", true),
    ON_BOARDING_VERTICAL_LIVE("on_boarding_vertical_live", "Enable on-boarding animation on vertical live button", false),
    ON_BOARDING_HOME_LIVE_BUTTON("on_boarding_home_live_btn", "Enable on-boarding animation on home live button", false),
    HOME_LIVE_BUTTON("home_live_btn", "Enable home live button", false),
    XITI_DEBUGGER("xiti_debugger", "Enable Xiti debugger", false),
    SHARING("sharing", "Enable feature of sharing", true),
    FREQUENCIES("frequencies", "Enable frequency screen display", true),
    ADMAX_MEDIATION("admax", "Enable Admax mediation feature", true),
    ADMOB_FALLBACK("admob_fallback", "Enable Admob fallback for SmartAdServer Ads", true),
    INTERSTITIAL("interstitial", "Enable interstitial display", true),
    VARIANT_SELECTION("variant_selection", "Enable variant selection", false),
    /**
     * The semicolon closes the constant list, and new flags go before it.
     */
    EXTERNAL_APP("external_app", "Enable opening external app links", true);
}
