/*
 * Gives the app one shared access point to Firebase Remote Config values. Flags, URLs and tokens
 * are read from the Remote Config instance on every access, so they reflect whatever values are
 * active at that moment. The JSON-backed values (menus, bottom bar, Brightcove brands, shows,
 * programs, radio, force update, ad, Outbrain and Dailymotion data) are parsed once by prepare and
 * then served from private fields. prepare, usually reached through prepareAsync, must finish
 * before the lateinit-backed getters are read.
 */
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
 * Being an object, its init block runs on first access, so the Remote Config defaults are
 * installed before any getter reads a value.
 */
object RemoteConfigValuesHelper : Loggable {

    /**
     * Holds only the two defaults set in init. Any boolean key not in this map reads as false from
     * Remote Config until a fetched value exists.
     */
    private val defaultsMap = HashMap<String, Any>()
    /**
     * Either "tab" or "mob", set by prepare. It is interpolated into key names, so the two device
     * classes read separate Remote Config entries.
     */
    private lateinit var screenKey: String
    /**
     * Accessing this field, or any of the lateinit lists below, before prepare has assigned it
     * throws UninitializedPropertyAccessException. The nullable fields instead just read as null.
     */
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

    init {
        // Adjust and Batch are enabled by default until remote values say otherwise
        defaultsMap["enable_adjust"] = true
        defaultsMap["enable_batch"] = true
        // These defaults apply to any key that has no activated remote value, for example on a
        // first launch before a fetch.
        FirebaseRemoteConfig.getInstance().setDefaults(defaultsMap)
    }

    /**
     * Parses the JSON values off the main thread and then calls exactly one of the two lambdas on
     * the main thread. The work is tied to the activity's lifecycleScope, so it is cancelled when
     * the activity is destroyed.
     */
    fun prepareAsync(
        activity: AppCompatActivity,
        isTablet: Boolean,
        onSuccessLambda: () -> Unit,
        onFailureLambda: () -> Unit
    ) {
        // Dispatchers.Default keeps the JSON parsing in prepare off the UI thread, which matches
        // its @WorkerThread annotation.
        activity.lifecycleScope.launch(Dispatchers.Default) {
            try {
                prepare(isTablet)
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
     * This getter does no caching; each access queries Remote Config again, so a newly activated
     * value is seen at once. The same holds for every plain string and boolean getter that
     * follows.
     */
    val apiToken: String get() = FirebaseRemoteConfig.getInstance().getString("api_token")

    fun getApiClient(): String = FirebaseRemoteConfig.getInstance().getString("api_client")

    /**
     *
     * Url for prod Api
     * **/
    val prodApiUrl: String get() =
        FirebaseRemoteConfig.getInstance().getString("api_url_prod")

    /**
     *
     * Url for preprod Api
     * **/
    val preprodApiUrl: String get() =
        FirebaseRemoteConfig.getInstance().getString("api_url_preprod")

    /**
     *
     * Url for cleo prod environment
     * **/
    val prodCleoApiUrl: String get() =
        FirebaseRemoteConfig.getInstance().getString("api_url_prod_cleo")

    /**
     *
     * Url for cleo staging environment
     * **/
    val stagingCleoApiUrl: String get() =
        FirebaseRemoteConfig.getInstance().getString("api_url_staging_cleo")

    /**
     *
     * Url for cleo testing environment
     * **/
    val testingCleoApiUrl: String get() =
        FirebaseRemoteConfig.getInstance().getString("api_url_testing_cleo")

    val recetteApiUrl: String get() =
        FirebaseRemoteConfig.getInstance().getString("api_url_recette")


    val directStudioUrl: String get() =
        FirebaseRemoteConfig.getInstance().getString("direct_studio_url")


    val playStoreExternalUrl: String get() =
        FirebaseRemoteConfig.getInstance().getString("and_store_ext_url")

    val playStoreIntentUrl: String get() =
        FirebaseRemoteConfig.getInstance().getString("and_store_intent_url")

    val brandWebUrl: String get() =
        FirebaseRemoteConfig.getInstance().getString("brand_web_url")

    /**
     * getBoolean returns false for keys that have neither a remote value nor a default. Among
     * these flags, only enable_batch and enable_adjust default to true.
     */
    val isXitiEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_xiti")

    val isMelsadexEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_melsadex")

    val isSmartAdEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_smartad")

    val isOutbrainEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_outbrain")

    val isOneNextEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_one_next")

    val isBatchEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_batch")

    val isAdjustEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_adjust")

    val isFreeWheelEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_freewheel")

    val isVideoAutoPlayEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("enable_video_autoplay")

    /**
     * Feature toggles are exposed as functions but, like the properties, read Remote Config on
     * each call.
     */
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
     * Returns the snapshot from the last prepare, not the current Remote Config value. It throws
     * if prepare has not assigned the list yet.
     */
    val brightcoveBrands: List<BrightcoveBrand> get() =
        parsedBrightcoveBrandList

    /**
     * Holds the list for whichever screen class, tablet or mobile, was passed to the last prepare.
     */
    fun getMenuItems(): List<MenuItem> =
        parsedMenuItemList

    fun getBottomBarItems(): List<MenuItem> =
        parsedBottomBarItemList

    /**
     * Null until prepare finds a non-empty "radio" value.
     */
    val radio: Radio? get() =
        parsedRadio

    /**
     * Like the program list, this is nullable and reads as null before prepare. It can also be
     * null afterwards if the parser returns null.
     */
    val shows: List<Show>? get() =
        parsedShowList

    fun getPrograms(): List<Program>? =
            parsedProgramList

    val sasData: SasData? get() =
        parsedSasData

    /**
     * Each SAS getter forwards one field of the parsed SasData. All of them yield null when no SAS
     * data has been parsed.
     */
    val sasUrl: String? get() =
        parsedSasData?.sasUrl

    val sasHomeTarget: String? get() =
        parsedSasData?.homeTarget

    val sasReplayTarget: String? get() =
        parsedSasData?.replayTarget

    val sasSiteId: Int? get() =
        parsedSasData?.siteId

    val sasSplashscreenFormatId: Int? get() =
        parsedSasData?.splashScreenFormatId

    val homeSasPageId: Int? get() =
        parsedSasData?.homePageId

    /**
     * Throws if prepare has not run, because parsedForceUpdate is lateinit.
     */
    val forceUpdate: ForceUpdate get() =
        parsedForceUpdate

    val outbrainData: OutbrainData? get() =
        parsedOutbrainData

    val outbrainArticleWidgetId: String? get() =
        outbrainData?.articleWidgetId

    /**
     * When no Outbrain data exists, article recommendations count as off rather than null. So a
     * missing or unparsed value reads as false.
     */
    val isOutbrainEnabledOnArticle: Boolean get() =
        outbrainData?.enableArticleRecommendations ?: false

    fun getDailymotionData(): DailymotionData? =
        parsedDailymotionData

    /**
     * Calling this again with the other device class switches screenKey and reparses every JSON
     * value from the current Remote Config values.
     */
    @WorkerThread
    internal fun prepare(isTablet: Boolean) {
        // For example, prepare(true) makes the menu key "tab_menu_items" and the SAS key
        // "and_tab_sas_data".
        screenKey = if (isTablet) "tab" else "mob"
        // screenKey must be set before parsing, since parseJsonParams builds several keys from it.
        parseJsonParams()
    }

    @WorkerThread
    private fun parseJsonParams() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()

        // Assignments run in this order, so a parser that throws leaves every later field at its
        // previous value, or unassigned.
        parsedBrightcoveBrandList = BrightcoveBrand.parseArray(remoteConfig.getString("brightcove_brands"))
        parsedShowList = Show.parseArray(remoteConfig.getString("shows_slider"))
        parsedProgramList = Program.parseArray(remoteConfig.getString("program_list"))
        // These two keys are device-specific, while the brand, show and program keys above are
        // shared by both screen classes.
        parsedMenuItemList = MenuItem.parseArray(remoteConfig.getString("${screenKey}_menu_items"))
        parsedBottomBarItemList = MenuItem.parseArray(remoteConfig.getString("${screenKey}_bottom_bar_items"))

        val radioString: String = remoteConfig.getString("radio")
        // When the value is empty, parsedRadio is left as it was, so an earlier parse result
        // survives a later prepare.
        if (radioString.isNotEmpty()) {
            parsedRadio = Radio.parse(radioString)
        }
        // Unlike the tablet/mobile keys, this key is the same for both device classes.
        parsedForceUpdate = ForceUpdate.parse(remoteConfig.getString("and_force_update_versions"))
        // Both the SAS and Outbrain keys combine the "and_" prefix with screenKey, for example
        // "and_mob_outbrain_data".
        parsedSasData = SasData.parse(remoteConfig.getString("and_${screenKey}_sas_data"))
        parsedOutbrainData = OutbrainData.parse(remoteConfig.getString("and_${screenKey}_outbrain_data"))
        parsedDailymotionData = DailymotionData.parse(remoteConfig.getString("dailymotion_data"))
    }

    /**
     * The embed toggles read live from Remote Config like the flags above. They default to false
     * until a remote value is activated, because none of them appears in defaultsMap.
     */
    val isInstagramEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_instagram_enabled")

    val isTwitterEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_twitter_enabled")

    val isTMZEmbedEnabled: Boolean get() =
            FirebaseRemoteConfig.getInstance().getBoolean("android_embed_tmz_enabled")

    val isOpenStreetMapEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_openstreetmap_enabled")

    val isSpotifyEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_spotify_enabled")

    val isGoogleMapsEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_googlemaps_enabled")

    val isGoogleSpreadSheetEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_googlespreadsheet_enabled")

    val isFacebookEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_facebook_enabled")

    val isWazeEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_waze_enabled")

    val isYoutubeEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_youtube_enabled")

    val isDailyMotionEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_dailymotion_enabled")

    val isVimeoEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_vimeo_enabled")

    val isPlayBuzzEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_playbuzz_enabled")

    val isGiphyEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_giphy_enabled")

    val isQualifioEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_qualifio_enabled")

    val isSoundCloudEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_soundcloud_enabled")

    val isJuxtaposeEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_juxtapose_enabled")

    val isStoryMapEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_storymap_enabled")

    val isDataWrapperEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_datawrapper_enabled")

    val isFlourishEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_flourish_enabled")

    val isYouscribeEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_youscribe_enabled")

    val isSlideShareEmbedEnabled: Boolean get() =
        FirebaseRemoteConfig.getInstance().getBoolean("android_embed_slideshare_enabled")


}
