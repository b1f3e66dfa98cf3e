/*
 * Declares what the app reads from remote configuration: feature and embed switches, ad, analytics
 * and recommendation settings, menus, and API and web URLs. Loading goes through methods that take
 * a success lambda and a failure lambda, and neither lambda receives a payload. The main
 * configuration and the variant configuration have separate fetch methods, and setAppVariant
 * receives the AppVariant to apply.
 */
package com.garberia.domain.remoteconf

import com.garberia.domain.ad.entity.FreeWheelData
import com.garberia.domain.ad.entity.SmartAdData
import com.garberia.domain.analytics.entity.MediametrieData
import com.garberia.domain.appvariant.AppVariant
import com.garberia.domain.forceupdate.ForceUpdateData
import com.garberia.domain.livevideo.DailymotionData
import com.garberia.domain.menu.MenuItem
import com.garberia.domain.recommendation.OutbrainData
import com.garberia.domain.remoteconf.entity.StoreUrls
import com.garberia.domain.show.Show
import com.garberia.domain.video.entity.BrightcoveBrand

interface RemoteConfigGateway {
    val storeUrls: List<StoreUrls>
    val shareSmartLink: String
    val isVideoAutoPlayEnabled: Boolean
    val legalNoticeUrl: String
    val contactPageUrl: String
    val brightcoveBrandId: Long

    /**
     * Feature switches are non-null Booleans, so an implementation must supply a value even when a
     * remote key is absent.
     */
    val isReplayFeatureEnabled: Boolean
    val isLiveVideoFeatureEnabled: Boolean
    val isVodPrerollFeatureEnabled: Boolean
    val isLivePrerollFeatureEnabled: Boolean
    val isVerticalLiveFeatureEnabled: Boolean
    val isVerticalLivePrerollFeatureEnabled: Boolean
    val isOnBoardingVerticalLiveEnabled: Boolean
    val isDailymotionLiveVideoFeatureEnabled: Boolean
    val isPodcastFeatureEnabled: Boolean
    val isRadioFeatureEnabled: Boolean
    val isLiveAudioFeatureEnabled: Boolean
    val isEnrichedShowsFeatureEnabled: Boolean

    /**
     * There is one Boolean per embed provider, so adding a provider means adding a member here and
     * in every implementation.
     */
    val isGiphyEmbedEnabled: Boolean
    val isFacebookEmbedEnabled: Boolean
    val isTwitterEmbedEnabled: Boolean
    val isInstagramEmbedEnabled: Boolean
    val isVimeoEmbedEnabled: Boolean
    val isYoutubeEmbedEnabled: Boolean
    val isPlayBuzzEmbedEnabled: Boolean
    val isSpotifyEmbedEnabled: Boolean
    val isFlourishEmbedEnabled: Boolean
    val isJuxtaposeEmbedEnabled: Boolean
    val isGoogleMapsEmbedEnabled: Boolean
    val isOpenStreetMapEmbedEnabled: Boolean
    val isGoogleSpreadSheetEmbedEnabled: Boolean
    val isTmzEmbedEnabled: Boolean
    val isYouscribeEmbedEnabled: Boolean
    val isDailyMotionEmbedEnabled: Boolean
    val isWazeEmbedEnabled: Boolean
    val isSlideShareEmbedEnabled: Boolean
    val isDataWrapperEmbedEnabled: Boolean
    val isStoryMapEmbedEnabled: Boolean
    val isQualifioEmbedEnabled: Boolean
    val isMelsadexEnabled: Boolean

    /**
     * Unlike the switches above these are nullable, so callers must handle a missing value.
     */
    val prebidInterstitialConfigId: String?
    val prebidInterstitialUnitId: String?
    val prebidAccountId: String?

    val isHomeLiveButtonEnabled: Boolean
    val isOnBoardingHomeLiveButtonEnabled: Boolean
    val isXitiEnabled: Boolean
    val isBatchEnabled: Boolean
    val isAdjustEnabled: Boolean
    val isSmartAdEnabled: Boolean
    val isSoundCloudEnabled: Boolean
    val isInterstitialEnabled: Boolean
    val isOneNextEnabled: Boolean
    val isFreeWheelEnabled: Boolean
    val freeWheelData: FreeWheelData?
    val isLocationPermissionDisabled: Boolean
    val isPushSettingsScreenEnabled: Boolean
    val isCustomNotificationSoundFeatureEnabled: Boolean

    val isOutbrainEnabled: Boolean
    val isOutbrainEnabledOnArticle: Boolean
    val outbrainArticleWidgetId: String?

    val isAdmobFallbackEnabled: Boolean
    val isAdmaxMediationEnabled: Boolean

    /**
     * All of these sas settings are nullable: the ids are Int? and the url and targets are
     * String?.
     */
    val sasSiteId: Int?
    val sasUrl: String?
    val sasHomeTarget: String?
    val sasReplayTarget: String?
    val homeSasPageId: Int?
    val sasSplashscreenFormatId: Int?

    val forceUpdate: ForceUpdateData?
    val brightcoveBrands: List<BrightcoveBrand>
    val outbrainData: OutbrainData?
    val dailymotionData: DailymotionData?
    val videoAudienceData: MediametrieData?
    val sasData: SmartAdData?
    val menuItems: List<MenuItem>
    /**
     * menuItems and bottomBarItems are non-null lists, so "no entries" can only be an empty list.
     * The nullable remoteConfigShows below can also be absent.
     */
    val bottomBarItems: List<MenuItem>
    val remoteConfigShows: List<Show>?

    val appVariants: List<AppVariant>?
    val apiToken: String
    /**
     * apiKey is nullable, while apiToken and apiClient are non-null strings.
     */
    val apiKey: String?
    val apiClient: String
    val apiUrlLiveUrl: String
    val apiLastVideosUrl: String
    val apiVideoListUrl: String
    val apiFrequenciesUrl: String
    val apiPodcastListUrl: String
    val apiPollGetAnswersUrl: String
    val apiPollPostAnswersUrl: String
    val apiArticleUrl: String
    val apiArticleListUrl: String
    val apiShowListUrl: String
    val apiLiveUrl: String
    val apiProgramListUrl: String
    val apiVideoUrl: String
    val apiDynamicHomeUrl: String
    val brandWebUrl: String
    val directStudioUrl: String
    /**
     * The base URLs for all backend environments are exposed together; nothing in this interface
     * picks one of them.
     */
    val prodApiUrl: String
    val prodCleoApiUrl: String
    val recetteApiUrl: String
    val preprodApiUrl: String
    val testingCleoApiUrl: String
    val stagingCleoApiUrl: String

    /**
     * Kept as two queries so that an implementation can report that variants exist while none of
     * them is enabled.
     */
    fun hasAppVariants(): Boolean
    fun hasEnabledAppVariants(): Boolean
    fun setAppVariant(appVariant: AppVariant)

    /**
     * Results are not passed to onSuccessLambda, so values have to be read from the properties
     * once it runs.
     */
    fun prepareAsync(onSuccessLambda: () -> Unit, onFailureLambda: () -> Unit)
    fun fetchMainRemoteConf(onSuccessLambda: () -> Unit, onFailureLambda: () -> Unit)
    fun fetchVariantRemoteConf(onSuccessLambda: () -> Unit, onFailureLambda: () -> Unit)

    fun hasKey(key: String): Boolean
    /**
     * Both brand lookups may return null, so callers must handle a brand that has no URL.
     */
    fun getExternalUrl(brand: String): String?
    fun getLocalUrl(brand: String): String?

    fun terminate()
}
