/*
 * Supplies an app's configuration to the library: abstract members that each app subclass fills in
 * for brand, layout ratios, resource ids and API choices, next to getters that read
 * RemoteConfigValuesHelper on every access and store nothing themselves. Several remote values are
 * gated by a feature flag from the same helper, so they come back null while that flag is off.
 * Store links and the force-update decision combine remote values with a package name or the
 * subclass's version code. A few layout answers follow from ScreenTypeHelper's device type instead
 * of being left to the subclass.
 */
package com.jalmelia.libs.appy.application

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.Gravity

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.features.FeatureDecisions
import com.jalmelia.libs.appy.helper.RemoteConfigValuesHelper
import com.jalmelia.libs.appy.helper.ScreenTypeHelper
import com.jalmelia.libs.appy.recycler.holder.SettingsApplicationHolder
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.itineris.model.ad.SasData
import com.jalmelia.libs.itineris.model.config.Radio
import com.jalmelia.libs.itineris.model.recommendation.OutbrainData
import com.jalmelia.libs.itineris.model.video.BrightcoveBrand

/**
 * Subclasses must supply every abstract member; the concrete members here only add flag gating,
 * string joining and device-type checks on top of RemoteConfigValuesHelper.
 */
abstract class AbsConfigProvider : Loggable {

    /* App helpers */

    abstract val appBrand: String
    abstract fun getDualPaneSplitRatio(context: Context): Float
    abstract fun getLiveDeeplinkFeatureId(context: Context): String
    abstract fun getOneNextSerial(context: Context): String
    abstract fun getInterstitialTimeout(context: Context): Long
    abstract fun getXitiSiteId(context: Context): String

    /* Remote configs */

    val apiToken: String
        get() = RemoteConfigValuesHelper.apiToken
    val directStudioUrl: String
        get() = RemoteConfigValuesHelper.directStudioUrl
    val brandWebUrl: String
        get() = RemoteConfigValuesHelper.brandWebUrl
    /**
     * These flags come straight from remote config; AbsLibsProvider ANDs each of them with a local
     * switch before deciding whether a library is active.
     */
    val isXitiEnabled: Boolean
        get() = RemoteConfigValuesHelper.isXitiEnabled
    val isMelsadexEnabled: Boolean
        get() = RemoteConfigValuesHelper.isMelsadexEnabled
    val isSmartAdEnabled: Boolean
        get() = RemoteConfigValuesHelper.isSmartAdEnabled
    val isOutbrainEnabled: Boolean
        get() = RemoteConfigValuesHelper.isOutbrainEnabled
    val isOneNextEnabled: Boolean
        get() = RemoteConfigValuesHelper.isOneNextEnabled
    val isBatchEnabled: Boolean
        get() = RemoteConfigValuesHelper.isBatchEnabled
    val isAdjustEnabled: Boolean
        get() = RemoteConfigValuesHelper.isAdjustEnabled
    val isFreeWheelEnabled: Boolean
        get() = RemoteConfigValuesHelper.isFreeWheelEnabled
    val isVideoAutoPlayEnabled: Boolean
        get() = RemoteConfigValuesHelper.isVideoAutoPlayEnabled

    //SAS
    val sasSiteId: Int?
        get() = RemoteConfigValuesHelper.sasSiteId

    //BRIGHTCOVE
    val brightcoveBrands: List<BrightcoveBrand>
        get() = RemoteConfigValuesHelper.brightcoveBrands

    @StringRes
    abstract fun getBrightcoveAnalyticsPrefix(): Int

    // BOTTOM BAR ICONS
    @DrawableRes
    fun getBottomBarIcon(context: Context, name: String): Int? {
        // getIdentifier searches the package's drawables by name and returns 0 when nothing
        // matches, so callers can get 0 as well as null; null comes only from an exception thrown
        // during the lookup.
        return try {
            context.resources.getIdentifier(name, "drawable", context.packageName)
        } catch (ex: Exception) {
            null
        }
    }

    //RADIO
    val radio: Radio?
        get() = RemoteConfigValuesHelper.radio

    //SAS_MODULE
    val sasUrl: String?
        get() = RemoteConfigValuesHelper.sasUrl

    /**
     * The stored SAS data is passed through only while isSmartAdEnabled is true; with the flag
     * off, this getter and the four targets and ids below return null even if remote config holds
     * values. sasSiteId and sasUrl above are read without this check.
     */
    val sasData: SasData?
        get() {
            return when (isSmartAdEnabled) {
                true -> RemoteConfigValuesHelper.sasData
                false -> null
            }
        }

    val sasHomeTarget: String?
        get() {
            return when (isSmartAdEnabled) {
                true -> RemoteConfigValuesHelper.sasHomeTarget
                false -> null
            }
        }

    val sasReplayTarget: String?
        get() {
            return when (isSmartAdEnabled) {
                true -> RemoteConfigValuesHelper.sasReplayTarget
                false -> null
            }
        }

    val sasSplashscreenFormatId: Int?
        get() {
            return when (isSmartAdEnabled) {
                true -> RemoteConfigValuesHelper.sasSplashscreenFormatId
                false -> null
            }
        }

    val sasHomePageId: Int?
        get() {
            return when (isSmartAdEnabled) {
                true -> RemoteConfigValuesHelper.homeSasPageId
                false -> null
            }
        }

    //OUTBRAIN_MODULE
    val outbrainData: OutbrainData?
        get() {
            // Same gating as the SAS values but on isOutbrainEnabled; the widget id and the
            // article flag below are read without that check.
            return when (isOutbrainEnabled) {
                true -> RemoteConfigValuesHelper.outbrainData
                false -> null
            }
        }

    val outbrainArticleWidgetId: String?
        get() = RemoteConfigValuesHelper.outbrainArticleWidgetId
    val isOutbrainEnabledOnArticle: Boolean
        get() = RemoteConfigValuesHelper.isOutbrainEnabledOnArticle

    @get:StringRes
    abstract val outbrainPartnerKey: Int

    /* APP FORCE UPDATE */
    fun mustForceUpdate(): Boolean {
        // An update is forced when the version code is listed in specificVersions or lies in the
        // inclusive range fromVersion to toVersion. For example, with range 100 to 120 and no
        // listed versions, code 120 gives true and code 121 gives false.
        val forceUpdate = RemoteConfigValuesHelper.forceUpdate
        return (forceUpdate.specificVersions.contains(appVersionCode)
                || (forceUpdate.fromVersion <= appVersionCode && forceUpdate.toVersion >= appVersionCode))
    }

    /**
     * Read separately from mustForceUpdate, so it reports the remote blocking setting even when no
     * update is forced for this version.
     */
    val isForceUpdateBlocking: Boolean
        get() = RemoteConfigValuesHelper.forceUpdate.isBlocking

    /* PUSH */
    abstract fun isBatchEnabled(context: Context): Boolean

    @StringRes
    abstract fun getBatchApiKey(): Int

    @DrawableRes
    abstract fun getBatchNotificationIcon(): Int

    @ColorRes
    abstract fun getBatchNotificationColor(): Int

    @StringRes
    abstract fun getMiniPlayerLiveTitle(): Int

    @ColorRes
    abstract fun getNotificationBackgroundColor(): Int

    @ColorRes
    abstract fun getNotificationTitleColor(): Int

    @ColorRes
    abstract fun getNotificationContentColor(): Int

    @DrawableRes
    abstract fun getNotificationPlayPauseBackground(): Int

    @StringRes
    abstract fun getNotificationLiveTitle(): Int

    /**
     * Only when the feature decision allows it, this builds an android.resource URI from the app's
     * package name and the raw sound's resource id; otherwise it returns null.
     */
    fun getNotificationCustomSoundIfAny(context: Context): Uri? =
        if (FeatureDecisions.enableCustomNotificationSound()) Uri.parse("android.resource://${context.packageName}/${R.raw.prio_direct_v2_sound}") else null

    @StyleRes
    abstract fun getMiniPlayerLiveTitleStyle(): Int

    @StyleRes
    abstract fun getMiniPlayerLiveProgramTitleStyle(): Int

    @StyleRes
    abstract fun getMiniPlayerPodcastProgramStyle(): Int

    @ColorRes
    abstract fun getMiniPlayerBackgroundColor(): Int

    @ColorRes
    abstract fun getMiniPlayerTitleColor(): Int

    @ColorRes
    abstract fun getMiniPlayerContentColor(): Int

    /* STORE */
    protected val playStoreExternalUrl: String
        get() = RemoteConfigValuesHelper.playStoreExternalUrl
    protected val playStoreIntentUrl: String
        get() = RemoteConfigValuesHelper.playStoreIntentUrl

    /* APP VERSION */
    abstract val appVersionCode: Int
    abstract val appVersionName: String
    abstract val appPackageStr: String

    /**
     * The remote prefix is joined to the package name as it is, with no separator added, so the
     * prefix must already end where the package name belongs. Both methods accept any package
     * name, not only this app's.
     */
    fun getIntentApplicationUrl(packageName: String): String {
        return playStoreIntentUrl + packageName
    }

    fun getStoreApplicationUrl(packageName: String): String {
        return playStoreExternalUrl + packageName
    }

    /* API */
    protected val prodApiUrl: String
        get() = RemoteConfigValuesHelper.prodApiUrl
    /**
     * Protected, so only subclasses can read these per-environment endpoints.
     */
    protected val preprodApiUrl: String
        get() = RemoteConfigValuesHelper.preprodApiUrl
    protected val prodCleoApiUrl: String
        get() = RemoteConfigValuesHelper.prodCleoApiUrl
    protected val stagingCleoApiUrl: String
        get() = RemoteConfigValuesHelper.stagingCleoApiUrl
    protected val testingCleoApiUrl: String
        get() = RemoteConfigValuesHelper.testingCleoApiUrl
    protected val recetteApiUrl: String
        get() = RemoteConfigValuesHelper.recetteApiUrl

    abstract fun getApiUrl(context: Context): String
    abstract fun getHomePageUrl(context: Context): String
    abstract fun isApiEnvSwitchEnabled(context: Context): Boolean
    abstract fun getShowPageSplitRatio(context: Context): Float
    abstract val brandsAsPackageNames: ArrayList<String>

    /* DESIGN */
    abstract fun useEventAsFirstArticleInList(context: Context): Boolean
    abstract fun useEventAsFirstVideoInList(context: Context): Boolean
    abstract fun useBigImageForDynamicHomeArticleEvent(context: Context): Boolean
    abstract fun useDefaultForDynamicHomeArticleEvent(context: Context): Boolean
    abstract fun isLiveArticleSupportedForBrand(brandName: String): Boolean
    @DrawableRes
    abstract fun getLiveArticleDrawableForBrand(brand: String): Int
    abstract fun isPodcastHeaderSummaryExpansionEnabled(context: Context): Boolean
    abstract fun useImageRoundedCorner(context: Context): Boolean
    abstract fun mustShowLogoOverDualPaneTitle(context: Context): Boolean
    abstract fun mustShowLogoOverLivePageTitle(context: Context): Boolean
    abstract fun enableHomeToolbarLiveButton(context: Context): Boolean

    @ColorRes
    abstract fun getCustomTabsToolbarColor(): Int

    @DrawableRes
    abstract fun getPlayerImagePlaceHolder(): Int

    @DrawableRes
    abstract fun getPlayerButtonsButtonsBackground(): Int

    abstract fun getArticleEventImageRatio(context: Context): Float
    abstract fun getArticleBigImageRatio(context: Context): Float
    abstract fun getArticleDefaultImageRatio(context: Context): Float
    abstract fun getSliderItemImageRatio(context: Context): Float
    abstract fun getLiveItemImageRatio(context: Context): Float
    abstract fun getReplayImageRatio(context: Context): Float
    abstract fun getVideoRatio(context: Context): Float

    abstract fun getVideoCommonAdConfBundle(context: Context): Bundle
    abstract fun getVideoLiveAdConfBundle(context: Context): Bundle
    abstract fun getVideoVodAdConfBundle(context: Context): Bundle

    abstract fun getPodcastPageSplitRatio(context: Context): Float
    abstract fun getArticleNewsFeedImageRatio(context: Context): Float
    abstract fun getSlideshowImageRatio(context: Context): Float
    abstract fun useBigImage(context: Context): Boolean
    abstract fun isVideoInformationBelowPlayer(context: Context): Boolean
    abstract fun isVideoInformationInList(context: Context): Boolean
    abstract fun isArticleSectionEnabled(context: Context): Boolean
    abstract fun isArticleDurationVisible(context: Context): Boolean
    abstract fun isArticlePublicationDateVisible(context: Context): Boolean
    abstract fun isContentTitleEnabled(context: Context): Boolean
    abstract fun isSquareDisplayedAfterArticleTitle(context: Context): Boolean
    abstract fun useGridModeOnAllLists(context: Context): Boolean
    /**
     * Grid mode outside dual pane follows the device type and is on for tablets only.
     */
    fun useGridModeOnNonDualPaneLists(context: Context): Boolean = ScreenTypeHelper.isTablet(context)
    /**
     * Any device not classed as a smartphone shows settings as a dialog.
     */
    fun showSettingsAsDialog(context: Context): Boolean = !ScreenTypeHelper.isSmartPhone(context)
    fun isLiveAudioItemOptimalHeightEnabled(context: Context): Boolean = ScreenTypeHelper.isSmartPhone(context)
    abstract fun useAudioProgramTitleInLiveScreen(context: Context): Boolean
    abstract fun getLiveAudioTopSliderType(context: Context): String
    abstract fun getLiveVideoInjectionUrlIfAny(context: Context): String
    /**
     * Smartphones place error and loading views at the top; every other device centres them.
     */
    fun getErrorAndLoadingGravityForTabLists(context: Context): Int = if (ScreenTypeHelper.isSmartPhone(context)) Gravity.TOP else Gravity.CENTER

    abstract fun updateApplicationHolder(
        holder: SettingsApplicationHolder,
        packageName: String,
        isSelected: Boolean,
    )

    /**
     * These are not open, so subclasses cannot override them and both always return false.
     */
    fun enableTestInFeeds(): Boolean = false
    fun enableTestAds(): Boolean = false
    abstract fun isTestFeaturesProviderEnabled(context: Context): Boolean
    abstract fun isLiveNotifMiniPlayerRedirectionEnabled(context: Context): Boolean
    abstract fun isPodcastNotifMiniPlayerRedirectionEnabled(context: Context): Boolean
    abstract fun isAdjustSandboxEnabled(context: Context): Boolean

    companion object {
        /**
         * Display names of the selectable API environments, in this order. Each entry equals one
         * of the constants below, so comparisons against them must use the exact text, accents
         * included.
         */
        val API_ENVS =
            arrayOf("Testing CLEO", "Staging CLEO", "Production CLEO", "Recette", "Pré-production", "Production")
        const val API_PROD = "Production"
        const val API_PREPROD = "Pré-production"
        const val API_RECETTE = "Recette"
        const val API_TESTING_CLEO = "Testing CLEO"
        const val API_STAGING_CLEO = "Staging CLEO"
        const val API_PROD_CLEO = "Production CLEO"
        /**
         * Ten minutes: 10 × 60 × 1000 = 600000 ms.
         */
        const val REFRESH_PERIOD_MS = 10 * 60 * 1000
        const val SESSION_DOMAIN = "(newsbrand|techbrand).example"
    }
}
