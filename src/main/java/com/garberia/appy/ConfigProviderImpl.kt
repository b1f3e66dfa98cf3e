/*
 * Supplies per-app configuration to the base provider from the shared library. Most members read a
 * flag, string, integer or float from Android resources on each call, or return a resource id, so
 * values change by editing resources rather than code. A private enum maps short brand ids to
 * package names, and appBrand picks the current entry. That enum drives the live-article image
 * lookup, the settings rows for applications, appPackageStr and the package-name list. getApiUrl
 * joins a base URL, chosen from a stored environment name when a resource switch allows it, with a
 * client segment from remote config; the ad bundles are built fresh from a common key set plus a
 * live or on-demand site id.
 */
package com.garberia.appy

import android.content.Context
import android.os.Bundle
import android.util.TypedValue

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes

import com.jalmelia.libs.appy.application.AbsConfigProvider
import com.jalmelia.libs.appy.helper.PreferencesHelper
import com.jalmelia.libs.appy.helper.RemoteConfigValuesHelper
import com.jalmelia.libs.appy.recycler.holder.SettingsApplicationHolder
import com.garberia.R

import java.util.ArrayList

/**
 * Keeps no fields of its own, so every call re-reads resources or recomputes from the enum, and
 * callers may query it at any time once a Context is available.
 */
class ConfigProviderImpl: AbsConfigProvider() {

    /**
     * Gives a string resource id rather than text; the caller resolves it.
     * getNotificationLiveTitle further down returns the same id.
     */
    override fun getMiniPlayerLiveTitle(): Int {
        return R.string.mini_player_live_title
    }

    /**
     * Resource booleans like this one can differ per build variant or resource qualifier, because
     * Resources picks the matching values file at read time.
     */
    override fun isTestFeaturesProviderEnabled(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.is_test_features_provider_enabled)
    }

    override fun isAdjustSandboxEnabled(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.is_adjust_sandbox_enabled)
    }

    override fun isApiEnvSwitchEnabled(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.is_api_env_switch_enabled)
    }

    /**
     * True only when the resource flag and the inherited isBatchEnabled value are both true; `&&`
     * short-circuits, so the inherited value is not read when the resource flag is false.
     */
    override fun isBatchEnabled(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.is_engagement_enabled) && isBatchEnabled
    }

    /**
     * The client segment is fetched before the environment is resolved, and every branch ends in
     * the same concatenation.
     */
    override fun getApiUrl(context: Context): String {
        val apiClient = RemoteConfigValuesHelper.getApiClient()
        // When the switch resource is false, any stored environment preference is ignored and
        // production is used.
        val baseURL =  if (isApiEnvSwitchEnabled(context)) {
            // "Production" is the default passed for when no environment has been stored. Any
            // stored name outside the listed ones, including a wrong case or a missing accent on
            // the pre-production entry, also falls back to production.
            when (PreferencesHelper.getApiEnvironment(context, "Production")) {
                "Recette" -> recetteApiUrl
                "Production" -> prodApiUrl
                "Production CLEO" -> prodCleoApiUrl
                "Staging CLEO" -> stagingCleoApiUrl
                "Testing CLEO" -> testingCleoApiUrl
                "Pr\u00e9-production" -> preprodApiUrl
                else -> prodApiUrl
            }
        } else {
            prodApiUrl
        }
        // No separator is added between base and client, so the base must already end with one. A
        // base ending in "/" with client "c1" yields that base followed by "c1/".
        return "$baseURL$apiClient/"
    }

    /**
     * Read on every call, so a resource override for a locale or configuration changes the page
     * returned.
     */
    override fun getHomePageUrl(context: Context): String {
        return context.resources.getString(R.string.home_page_url)

    }
    @DrawableRes
    override fun getLiveArticleDrawableForBrand(brand: String): Int {
        // Returns 0, not a drawable, for a brand outside the six listed. The current appBrand
        // "rmc" therefore yields 0, and callers must treat 0 as "no image". Keep these brands in
        // step with isLiveArticleSupportedForBrand.
        return when  {
            brand == Brand.BFMBusiness.applicationId -> R.drawable.live_image_article_bfmbusiness
            brand == Brand.BFMParis.applicationId -> R.drawable.live_image_article_bfmparis
            brand == Brand.BFMTV.applicationId -> R.drawable.live_image_article_bfmtv
            brand == Brand.BFMLyon.applicationId -> R.drawable.live_image_article_bfmlyon
            brand == Brand.BFMLille.applicationId -> R.drawable.live_image_article_bfmlille
            brand == Brand.BFMGrandLittoral.applicationId -> R.drawable.live_image_article_bfmlittoral
            else -> 0
        }
    }

    override fun useAudioProgramTitleInLiveScreen(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.use_audio_program_title_in_live)
    }


    override fun isContentTitleEnabled(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.dh_is_block_title_display_enabled)
    }

    override fun useBigImageForDynamicHomeArticleEvent(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.item_dh_article_event_to_big_image)
    }

    override fun useDefaultForDynamicHomeArticleEvent(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.use_default_for_dynamic_home_article_event)
    }
    override fun useEventAsFirstArticleInList(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.item_list_articles_first_to_event)
    }

    override fun useEventAsFirstVideoInList(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.item_list_videos_first_to_event)
    }

    override fun isArticleSectionEnabled(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.is_article_section_enabled)

    }

    override fun isSquareDisplayedAfterArticleTitle(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.is_square_displayed_after_article_title)
    }

    override fun enableHomeToolbarLiveButton(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.enable_home_toolbar_live_button)
    }

    /**
     * Ratios are stored as float-typed dimen resources. getValue with resolveRefs true follows
     * references to the final value, and outValue.float reinterprets its data as a float. The same
     * pattern repeats for every ratio getter below.
     */
    override fun getArticleDefaultImageRatio(context: Context): Float {
        val outValue = TypedValue()
        context.resources.getValue(R.dimen.article_default_image_ratio, outValue, true)
        return outValue.float
    }

    override fun getArticleBigImageRatio(context: Context): Float {
        val outValue = TypedValue()
        context.resources.getValue(R.dimen.article_big_image_ratio, outValue, true)
        return outValue.float
    }

    override fun getArticleEventImageRatio(context: Context): Float {
        val outValue = TypedValue()
        context.resources.getValue(R.dimen.article_event_image_ratio, outValue, true)
        return outValue.float
    }

    override fun getArticleNewsFeedImageRatio(context: Context): Float {
        val outValue = TypedValue()
        context.resources.getValue(R.dimen.article_news_feed_image_ratio, outValue, true)
        return outValue.float
    }

    override fun getSlideshowImageRatio(context: Context): Float {
        val outValue = TypedValue()
        context.resources.getValue(R.dimen.slideshow_image_ratio, outValue, true)
        return outValue.float
    }

    override fun getReplayImageRatio(context: Context): Float {
        val outValue = TypedValue()
        context.resources.getValue(R.dimen.replay_image_ratio, outValue, true)
        return outValue.float
    }

    override fun getSliderItemImageRatio(context: Context): Float {
        val outValue = TypedValue()
        context.resources.getValue(R.dimen.slider_item_image_ratio, outValue, true)
        return outValue.float
    }

    override fun getLiveItemImageRatio(context: Context): Float {
        val outValue = TypedValue()
        context.resources.getValue(R.dimen.live_player_item_image_ratio, outValue, true)
        return outValue.float
    }

    /**
     * Allocates a new TypedValue per call; none of these getters share or cache one.
     */
    override fun getVideoRatio(context: Context): Float {
        val outValue = TypedValue()
        context.resources.getValue(R.dimen.video_ratio, outValue, true)
        return outValue.float
    }

    override fun isVideoInformationBelowPlayer(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.video_page_video_information_below_player)
    }

    override fun isVideoInformationInList(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.video_page_video_information_in_list)
    }

    override fun isPodcastNotifMiniPlayerRedirectionEnabled(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.is_podcast_notif_mini_player_redirection_enabled)
    }

    override fun isLiveNotifMiniPlayerRedirectionEnabled(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.is_live_notif_mini_player_redirection_enabled)
    }

    /**
     * Returns whatever the resource holds, so "if any" depends on the resource value, and callers
     * must handle a value meaning "none".
     */
    override fun getLiveVideoInjectionUrlIfAny(context: Context): String {
        return context.resources.getString(R.string.live_video_injection_page_url)
    }

    override fun isPodcastHeaderSummaryExpansionEnabled(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.is_podcast_header_summary_expansion_enabled)
    }

    override fun mustShowLogoOverLivePageTitle(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.show_logo_over_live_page_title)
    }

    override fun mustShowLogoOverDualPaneTitle(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.show_logo_over_dual_pane_title)
    }

    override fun getOneNextSerial(context: Context): String {
        return context.resources.getString(R.string.one_next_serial)
    }

    override fun getLiveAudioTopSliderType(context: Context): String {
        return context.resources.getString(R.string.live_audio_slider_type)
    }

    /**
     * Starts from a brand-new common bundle, so adding site_id here never touches the bundle
     * returned by the on-demand variant.
     */
    override fun getVideoLiveAdConfBundle(context: Context): Bundle {
        val bundle = this.getVideoCommonAdConfBundle(context)
        bundle.putString("site_id", context.resources.getString(R.string.freewheel_live_site_id))
        return bundle
    }

    /**
     * Mirrors the live variant and differs only in which site-id resource fills the "site_id" key.
     */
    override fun getVideoVodAdConfBundle(context: Context): Bundle {
        val bundle = this.getVideoCommonAdConfBundle(context)
        bundle.putString("site_id", context.resources.getString(R.string.freewheel_vod_site_id))
        return bundle
    }

    /**
     * Builds a new Bundle each call with url, network_id (an int), profile and customer_id. Both
     * variant methods depend on getting a fresh instance they may add to.
     */
    override fun getVideoCommonAdConfBundle(context: Context): Bundle {
        val bundle = Bundle()
        bundle.putString("url", context.resources.getString(R.string.freewheel_url))
        bundle.putInt("network_id", context.resources.getInteger(R.integer.freewheel_network_id))
        bundle.putString("profile", context.resources.getString(R.string.freewheel_profile))
        bundle.putString("customer_id", context.resources.getString(R.string.freewheel_customer_id))
        return bundle
    }

    override fun useImageRoundedCorner(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.use_rounded_corner)
    }

    override fun useGridModeOnAllLists(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.force_grid_mode_on_all_lists)
    }

    override fun useBigImage(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.force_big_image_on_all_lists)
    }


    override fun getLiveDeeplinkFeatureId(context: Context): String {
        return context.resources.getString(R.string.live_deeplink_feature_id)
    }

    override fun getXitiSiteId(context: Context): String {
        return context.resources.getString(R.string.xiti_site_id)
    }

    override fun isArticlePublicationDateVisible(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.is_article_publication_date_visible)
    }

    override fun isArticleDurationVisible(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.is_article_duration_visible)
    }

    /**
     * Widens the Int resource to the Long the interface expects; the resource name marks the unit
     * as milliseconds.
     */
    override fun getInterstitialTimeout(context: Context): Long {
        return context.resources.getInteger(R.integer.config_interstitial_load_timeout_ms).toLong()
    }

    /**
     * The same float-dimen read as the image ratios, applied to split-screen proportions.
     */
    override fun getDualPaneSplitRatio(context: Context): Float {
        val outValue = TypedValue()
        context.resources.getValue(R.dimen.dual_pane_split_ratio, outValue, true)
        return outValue.float
    }

    override fun getShowPageSplitRatio(context: Context): Float {
        val outValue = TypedValue()
        context.resources.getValue(R.dimen.show_page_dual_pane_ratio, outValue, true)
        return outValue.float
    }

    override fun getPodcastPageSplitRatio(context: Context): Float {
        val outValue = TypedValue()
        context.resources.getValue(R.dimen.podcast_page_dual_pane_ratio, outValue, true)
        return outValue.float
    }


    /**
     * Must equal one enum applicationId; appPackageStr resolves the package from it, and it
     * selects the RMC entry.
     */
    override val appBrand: String get() {
        return "rmc"
    }

    ///////// SETTINGS /////////

    @StringRes
    override fun getBatchApiKey() = R.string.batch_api_key
    @get:StringRes
    override val outbrainPartnerKey get() = R.string.outbrain_partner_key
    @StringRes
    override fun getNotificationLiveTitle() = R.string.mini_player_live_title
    /**
     * The version name and code are returned as literals, not read from the package manager, so
     * both need updating by hand with each release.
     */
    override val appVersionName get() = "4.1.3"
    override val appVersionCode get() = 212030


    ///////// APPY /////////

    @DrawableRes
    override fun getBatchNotificationIcon() = R.drawable.ic_notif
    /**
     * Returns a color resource id; the consumer resolves the actual color.
     */
    @ColorRes
    override fun getBatchNotificationColor() = R.color.push_notification_icon_color

    @StringRes
    override fun getBrightcoveAnalyticsPrefix() = R.string.brightcove_analytics_prefix

    @ColorRes
    override fun getCustomTabsToolbarColor() = R.color.primary

    @ColorRes
    override fun getMiniPlayerBackgroundColor() = R.color.mini_player_background_color

    @ColorRes
    override fun getMiniPlayerContentColor() = R.color.mini_player_content_color

    @StyleRes
    override fun getMiniPlayerLiveProgramTitleStyle() = R.style.AudioMiniPlayerLiveProgramTitleFont

    @StyleRes
    override fun getMiniPlayerLiveTitleStyle() = R.style.AudioMiniPlayerLiveTitleFont

    @StyleRes
    override fun getMiniPlayerPodcastProgramStyle() = R.style.AudioMiniPlayerPodcastProgramFont

    @ColorRes
    override fun getMiniPlayerTitleColor() = R.color.mini_player_title_text_color

    @ColorRes
    override fun getNotificationBackgroundColor() = R.color.notification_background_color

    @ColorRes
    override fun getNotificationContentColor() = R.color.notification_content_color

    @ColorRes
    override fun getNotificationTitleColor() = R.color.notification_title_text_color

    @DrawableRes
    override fun getNotificationPlayPauseBackground() = R.drawable.notification_play_pause_background

    @DrawableRes
    override fun getPlayerButtonsButtonsBackground() = R.drawable.audio_controller_playback_buttons_background

    @DrawableRes
    override fun getPlayerImagePlaceHolder() = R.drawable.placeholder_logo_dark_square

    /**
     * Fills a settings row by matching the package name against each brand's applicationPackage
     * and setting name, description and image from resources. For a package with no matching
     * branch, the views keep whatever they already showed.
     */
    override fun updateApplicationHolder(holder: SettingsApplicationHolder, packageName: String, isSelected: Boolean) {
        when (packageName) {
            Brand.BFMTV.applicationPackage -> {
                holder.name.setText(R.string.settings_bfmtv)
                holder.description.setText(R.string.settings_bfmtv_description)
                holder.image.setImageResource(R.drawable.ic_bfmtv)
            }
            Brand.BFMBusiness.applicationPackage -> {
                holder.name.setText(R.string.settings_bfm_business)
                holder.description.setText(R.string.settings_bfm_business_description)
                holder.image.setImageResource(R.drawable.ic_bfmbusiness)
            }
            Brand.BFMParis.applicationPackage -> {
                holder.name.setText(R.string.settings_bfm_paris)
                holder.description.setText(R.string.settings_bfm_paris_description)
                holder.image.setImageResource(R.drawable.ic_bfmparis)
            }
            Brand.RMC.applicationPackage -> {
                holder.name.setText(R.string.settings_rmc)
                holder.description.setText(R.string.settings_rmc_description)
                holder.image.setImageResource(R.drawable.ic_rmc)
            }
            Brand.RMCSport.applicationPackage -> {
                holder.name.setText(R.string.settings_rmc_sport)
                holder.description.setText(R.string.settings_rmc_sport_description)
                holder.image.setImageResource(R.drawable.ic_rmcsport)
            }
            Brand.ZeroUnNet.applicationPackage -> {
                holder.name.setText(R.string.settings_zerounnet)
                holder.description.setText(R.string.settings_zerounnet_description)
                holder.image.setImageResource(R.drawable.ic_zerounnet)
            }
            Brand.HeartAttack.applicationPackage -> {
                holder.name.setText(R.string.settings_heart_attack)
                holder.description.setText(R.string.settings_heart_attack_description)
                holder.image.setImageResource(R.drawable.ic_heartattack)
            }
            Brand.BFMLyon.applicationPackage -> {
                holder.name.setText(R.string.settings_bfm_lyon)
                holder.description.setText(R.string.settings_bfm_lyon_description)
                holder.image.setImageResource(R.drawable.ic_bfmlyon)
            }
            Brand.BFMLille.applicationPackage -> {
                holder.name.setText(R.string.settings_bfm_lille)
                holder.description.setText(R.string.settings_bfm_lille_description)
                holder.image.setImageResource(R.drawable.ic_bfmlille)
            }
            Brand.BFMGrandLittoral.applicationPackage -> {
                holder.name.setText(R.string.settings_bfm_littoral)
                holder.description.setText(R.string.settings_bfm_littoral_description)
                holder.image.setImageResource(R.drawable.ic_bfmlittoral)
            }
        }
        // Set after the when block, so every row becomes clickable whether or not its package
        // matched. The click hands the same packageName to the holder's callback.
        holder.itemView.setOnClickListener { holder.itemClickLambda(packageName) }
    }

    /**
     * Returns the package of the first brand whose id equals getAppBrand(). With "rmc" this gives
     * "com.garberia.rmc"; if nothing matches, the result is "".
     */
    override val appPackageStr: String get() {
        // Walks the enum in declaration order and returns from the getter on the first match, so
        // later entries with the same id would never be reached.
        Brand.values().forEach {
            if (appBrand == it.applicationId) {
                return  it.applicationPackage
            }
        }
        return ""
    }

    /**
     * Accepts the same six ids that have a drawable in getLiveArticleDrawableForBrand. "bfmtv"
     * gives true, while "rmc" and any unknown string give false.
     */
    override fun isLiveArticleSupportedForBrand(brandName: String): Boolean {
        return Brand.BFMTV.applicationId == brandName || Brand.BFMBusiness.applicationId == brandName || Brand.BFMParis.applicationId == brandName || Brand.BFMLyon.applicationId == brandName || Brand.BFMLille.applicationId == brandName || Brand.BFMGrandLittoral.applicationId == brandName
    }

    /**
     * Builds a new list on every access in enum order: ten packages, including the current app's
     * own package.
     */
    override val brandsAsPackageNames: ArrayList<String> get() {
        val applications = ArrayList<String>()
        for (brand in Brand.values()) {
            applications.add(brand.applicationPackage)
        }
        return applications
    }

    /**
     * Each entry pairs the id compared against brand strings and appBrand with the package used
     * for settings rows and package lookups. The id need not follow the constant's name, as with
     * HeartAttack and "cardiac".
     */
    private enum class Brand(val applicationId: String, val applicationPackage: String) {
        BFMTV("bfmtv", "com.garberia.bfmtvandroid"),
        BFMBusiness("bfmbusiness", "com.garberia.bfmbusiness"),
        BFMParis("bfmparis", "com.garberia.bfmparis"),
        BFMLyon("bfmlyon", "com.garberia.bfmlyon"),
        BFMLille("bfmlille", "com.garberia.bfmlille"),
        BFMGrandLittoral("bfmgrandlittoral", "com.garberia.bfmgrandlittoral"),
        RMC("rmc", "com.garberia.rmc"),
        RMCSport("rmcsport", "com.garberia.rmcsport"),
        ZeroUnNet("zerounnet", "com.garberia.zerounnet"),
        HeartAttack("cardiac", "com.mobilehealth.cardiac");
    }
}
