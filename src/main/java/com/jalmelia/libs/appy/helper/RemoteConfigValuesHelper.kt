package com.jalmelia.libs.appy.helper

import androidx.annotation.WorkerThread
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.itineris.model.Program
import com.jalmelia.libs.itineris.model.Show
import com.jalmelia.libs.itineris.model.ad.SasData
import com.jalmelia.libs.itineris.model.config.ForceUpdate
import com.jalmelia.libs.itineris.model.config.MenuItem
import com.jalmelia.libs.itineris.model.config.Radio
import com.jalmelia.libs.itineris.model.recommendation.OutbrainData
import com.jalmelia.libs.itineris.model.video.BrightcoveBrand
import com.jalmelia.libs.itineris.model.video.DailymotionData
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds Firebase Remote Config reads for the app; simple flags and strings are read live, while
 * JSON values are parsed once by prepare and cached in fields.
 */
object RemoteConfigValuesHelper : Loggable {

    private val defaultsMap = HashMap<String, Any>()
    private lateinit var screenKey: String
    private lateinit var parsedForceUpdate: ForceUpdate
    private var parsedSasData: SasData? = null
    private var parsedOutbrainData: OutbrainData? = null
    private var parsedDailymotionData: DailymotionData? = null
    private lateinit var parsedBrightcoveBrandList: List<BrightcoveBrand>
    private lateinit var parsedMenuItemList: List<MenuItem>
    private lateinit var parsedBottomBarItemList: List<MenuItem>
    private var parsedRadio: Radio? = null
    private var parsedShowList: List<Show>? = null
    private var parsedProgramList: List<Program>? = null

    /**
     * Defaults are registered once, the first time the object is touched, before any getter here
     * reads a value.
     */
    init {
        // Adjust and Batch are enabled by default until remote values say otherwise
        defaultsMap["enable_adjust"] = true
        // Without these entries getBoolean would fall back to false for keys with no remote value.
        defaultsMap["enable_batch"] = true
        FirebaseRemoteConfig.getInstance().setDefaults(defaultsMap)
    }

    /**
     * Parses the JSON values on a background dispatcher and reports the result on the main thread.
     */
    fun prepareAsync(
        activity: AppCompatActivity,
        isTablet: Boolean,
        onSuccessLambda: () -> Unit,
        onFailureLambda: () -> Unit
    ) {
        // The work is tied to the activity's lifecycle, so if the activity is destroyed first the
        // coroutine is cancelled and neither callback runs.
        activity.lifecycleScope.launch(Dispatchers.Default) {
            // Any Exception thrown while parsing, including one from a parser, ends in
            // onFailureLambda; fields assigned before the throw keep their new values.
            try {
                prepare(isTablet)
                // Both callbacks are switched to the main thread so they may touch views directly.
                withContext(Dispatchers.Main) {
                    onSuccessLambda()
                }
            } catch (ex: Exception) {
                withContext(Dispatchers.Main) {
                    onFailureLambda()
                }
            }
        }
    }

    /**
     * Plain string getters return an empty string when the key has no remote or default value.
     */
    fun getApiToken(): String = FirebaseRemoteConfig.getInstance().getString("api_token")

    fun getApiClient(): String = FirebaseRemoteConfig.getInstance().getString("api_client")

    /**
     *
     * Url for prod Api
     * **/
    fun getProdApiUrl(): String =
        FirebaseRemoteConfig.getInstance().getString("api_url_prod")

    /**
     *
     * Url for preprod Api
     * **/
    fun getPreprodApiUrl(): String =
        FirebaseRemoteConfig.getInstance().getString("api_url_preprod")

    /**
     *
     * Url for cleo prod environment
     * **/
    fun getProdCleoApiUrl(): String =
        FirebaseRemoteConfig.getInstance().getString("api_url_prod_cleo")

    /**
     *
     * Url for cleo staging environment
     * **/
    fun getStagingCleoApiUrl(): String =
        FirebaseRemoteConfig.getInstance().getString("api_url_staging_cleo")

    /**
     *
     * Url for cleo testing environment
     * **/
    fun getTestingCleoApiUrl(): String =
        FirebaseRemoteConfig.getInstance().getString("api_url_testing_cleo")

    fun getRecetteApiUrl(): String =
        FirebaseRemoteConfig.getInstance().getString("api_url_recette")


    fun getDirectStudioUrl(): String =
        FirebaseRemoteConfig.getInstance().getString("direct_studio_url")


    fun getPlayStoreExternalUrl(): String =
        FirebaseRemoteConfig.getInstance().getString("and_store_ext_url")

    fun getPlayStoreIntentUrl(): String =
        FirebaseRemoteConfig.getInstance().getString("and_store_intent_url")

    fun getBrandWebUrl(): String =
        FirebaseRemoteConfig.getInstance().getString("brand_web_url")

    /**
     * Boolean getters return false when the key has no remote or default value, apart from the two
     * keys set in init.
     */
    fun isXitiEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_xiti")

    fun isMelsadexEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_melsadex")

    fun isSmartAdEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_smartad")

    fun isOutbrainEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_outbrain")

    fun isOneNextEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_one_next")

    /**
     * Defaults to true through the init block when no remote value is set.
     */
    fun isBatchEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_batch")

    /**
     * Defaults to true through the init block when no remote value is set.
     */
    fun isAdjustEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_adjust")

    fun isFreeWheelEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_freewheel")

    fun isVideoAutoPlayEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_video_autoplay")

    fun isPodcastFeatureEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_feature_podcasts")

    fun isRadioFeatureEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_feature_radio")

    fun isLiveAudioFeatureEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_feature_live_audio")

    fun isLiveVideoFeatureEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_feature_live_video")

    fun isDailymotionLiveVideoFeatureEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_feature_live_daily_motion")

    fun isVerticalLiveFeatureEnabled(): Boolean =
            FirebaseRemoteConfig.getInstance().getBoolean("enable_feature_vertical_live")

    fun isReplayFeatureEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_feature_replay")

    fun isCustomNotificationSoundFeatureEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_feature_custom_notification_sound")

    /**
     * Throws UninitializedPropertyAccessException if prepare has not completed at least up to this
     * list.
     */
    fun getBrightcoveBrands(): List<BrightcoveBrand> =
        parsedBrightcoveBrandList

    /**
     * Throws UninitializedPropertyAccessException until prepare has run.
     */
    fun getMenuItems(): List<MenuItem> =
        parsedMenuItemList

    /**
     * Throws UninitializedPropertyAccessException until prepare has run.
     */
    fun getBottomBarItems(): List<MenuItem> =
        parsedBottomBarItemList

    /**
     * Null until prepare has run with a non-empty "radio" value.
     */
    fun getRadio(): Radio? =
        parsedRadio

    /**
     * Null until prepare has run.
     */
    fun getShows(): List<Show>? =
        parsedShowList

    /**
     * Null until prepare has run.
     */
    fun getPrograms(): List<Program>? =
            parsedProgramList

    /**
     * Null until prepare has run; the SAS getters below then also return null.
     */
    fun getSasData(): SasData? =
        parsedSasData

    fun getSasUrl(): String? =
        parsedSasData?.sasUrl

    fun getSasHomeTarget(): String? =
        parsedSasData?.homeTarget

    fun getSasReplayTarget(): String? =
        parsedSasData?.replayTarget

    fun getSasSiteId(): Int? =
        parsedSasData?.siteId

    fun getSasSplashscreenFormatId(): Int? =
        parsedSasData?.splashScreenFormatId

    fun getHomeSasPageId(): Int? =
        parsedSasData?.homePageId

    /**
     * Throws UninitializedPropertyAccessException until prepare has run.
     */
    fun getForceUpdate(): ForceUpdate =
        parsedForceUpdate

    /**
     * Null until prepare has run; the Outbrain getters below then also return null or false.
     */
    fun getOutbrainData(): OutbrainData? =
        parsedOutbrainData

    fun getOutbrainArticleWidgetId(): String? =
        getOutbrainData()?.articleWidgetId

    /**
     * A missing Outbrain config or a null flag both count as disabled.
     */
    fun isOutbrainEnabledOnArticle(): Boolean =
        getOutbrainData()?.enableArticleRecommendations ?: false

    /**
     * Null until prepare has run.
     */
    fun getDailymotionData(): DailymotionData? =
        parsedDailymotionData

    @WorkerThread
    internal fun prepare(isTablet: Boolean) {
        // Picks the key prefix for every screen-dependent value read in parseJsonParams, so it has
        // to be set first.
        screenKey = if (isTablet) "tab" else "mob"
        parseJsonParams()
    }

    @WorkerThread
    private fun parseJsonParams() {
        // Parsing reads whatever values the shared instance holds now; any fetch or activation has
        // to finish before prepare for new values to be seen here.
        val remoteConfig = FirebaseRemoteConfig.getInstance()

        parsedBrightcoveBrandList = BrightcoveBrand.parseArray(remoteConfig.getString("brightcove_brands"))
        parsedShowList = Show.parseArray(remoteConfig.getString("shows_slider"))
        parsedProgramList = Program.parseArray(remoteConfig.getString("program_list"))
        // Menu keys depend on screenKey, so prepare must set it before this runs; "tab_menu_items"
        // or "mob_menu_items" is read.
        parsedMenuItemList = MenuItem.parseArray(remoteConfig.getString("${screenKey}_menu_items"))
        parsedBottomBarItemList = MenuItem.parseArray(remoteConfig.getString("${screenKey}_bottom_bar_items"))

        val radioString: String = remoteConfig.getString("radio")
        // An empty string means the key is absent, so no parse is tried; a previously parsed radio
        // stays in place on a later prepare call.
        if (radioString.isNotEmpty()) {
            parsedRadio = Radio.parse(radioString)
        }
        // Read without a screen prefix, so phone and tablet share one force-update config.
        parsedForceUpdate = ForceUpdate.parse(remoteConfig.getString("and_force_update_versions"))
        // SAS and Outbrain keys are split by platform and by screen type, e.g. "and_tab_sas_data"
        // on a tablet and "and_mob_sas_data" on a phone.
        parsedSasData = SasData.parse(remoteConfig.getString("and_${screenKey}_sas_data"))
        parsedOutbrainData = OutbrainData.parse(remoteConfig.getString("and_${screenKey}_outbrain_data"))
        parsedDailymotionData = DailymotionData.parse(remoteConfig.getString("dailymotion_data"))
    }

    fun isInstagramEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_instagram_enabled")

    fun isTwitterEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_twitter_enabled")

    fun isTMZEmbedEnabled(): Boolean =
            FirebaseRemoteConfig.getInstance().getBoolean("android_embed_tmz_enabled")

    fun isOpenStreetMapEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_openstreetmap_enabled")

    fun isSpotifyEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_spotify_enabled")

    fun isGoogleMapsEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_googlemaps_enabled")

    fun isGoogleSpreadSheetEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_googlespreadsheet_enabled")

    fun isFacebookEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_facebook_enabled")

    fun isWazeEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_waze_enabled")

    fun isYoutubeEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_youtube_enabled")

    fun isDailyMotionEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_dailymotion_enabled")

    fun isVimeoEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_vimeo_enabled")

    fun isPlayBuzzEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_playbuzz_enabled")

    fun isGiphyEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_giphy_enabled")

    fun isQualifioEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_qualifio_enabled")

    fun isSoundCloudEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_soundcloud_enabled")

    fun isJuxtaposeEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_juxtapose_enabled")

    fun isStoryMapEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_storymap_enabled")

    fun isDataWrapperEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_datawrapper_enabled")

    fun isFlourishEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_flourish_enabled")

    fun isYouscribeEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_youscribe_enabled")

    fun isSlideShareEmbedEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_slideshare_enabled")


}
