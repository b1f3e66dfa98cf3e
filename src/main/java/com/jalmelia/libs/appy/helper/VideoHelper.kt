/*
 * Sets up video analytics, ad configuration and Brightcove brand lookups for a video player.
 * prepare stores the config provider and brand list in lateinit fields, so it must run before any
 * other member except getVideoAudioSyncListener, or those fields throw on first read. The two
 * estat update methods build an EstatVideoListener from VOD or live data, swap it in for an
 * EstatVideoListener already on the player, and return it, or return null while Mediametrie is
 * disabled. Brand lookups turn a flavor or brand name into an id through the BrightcoveBrand.Brand
 * enum, then search the stored list for that id.
 */
package com.jalmelia.libs.appy.helper

import android.content.Context

import com.jalmelia.libs.appy.analytics.mediametrie.EstatVideoListener
import com.jalmelia.libs.appy.analytics.mediametrie.MediametrieHelper
import com.jalmelia.libs.appy.application.AbsConfigProvider
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.appy.utils.VideoAudioSyncManager
import com.jalmelia.libs.itineris.model.video.BrightcoveBrand
import com.jalmelia.libs.itineris.model.video.Video
import com.jalmelia.libs.movy.NextVideoPlayer
import com.jalmelia.libs.movy.StreamType
import com.jalmelia.libs.movy.VideoAudioSyncListener
import com.jalmelia.libs.movy.ad.VideoAdsConfig
import com.jalmelia.libs.wavy.AudioHelper

object VideoHelper : Loggable {

    /**
     * Read by getBrightcoveAnalyticsPrefix and by the live listener to find the app brand.
     */
    private lateinit var configProvider: AbsConfigProvider
    /**
     * Every list lookup below searches this copy, so a brand missing from the provider's list
     * resolves to null.
     */
    private lateinit var brightcoveBrandList: List<BrightcoveBrand>

    /**
     * BrightcoveBrand gets the same provider list as the local field, so both views of the brands
     * match.
     */
    fun prepare(context: Context, configProvider: AbsConfigProvider) {
        this.configProvider = configProvider
        BrightcoveBrand.setBrightcoveBrandList(configProvider.brightcoveBrands)
        this.brightcoveBrandList = configProvider.brightcoveBrands
        MediametrieHelper.prepare(context)
    }

    fun getBrightcoveAnalyticsPrefix(context: Context): String =
        context.getString(configProvider.getBrightcoveAnalyticsPrefix())

    fun updateVodPlayerEstatListener(
        videoPlayer: NextVideoPlayer,
        video: Video,
        context: Context,
        estatLevel1: String,
        estatSerial: String,
        estatNetMeasurement: String?
    ): EstatVideoListener? {

        // If mediametrie not enabled : do nothing
        if (!MediametrieHelper.isEnabled) return null

        // Null keywords become an empty string. A null title throws here, and the title fills two
        // argument positions.
        val eStatVideoListener = EstatVideoListener(
            estatLevel1,
            video.getKeywords() ?: "",
            video.getTitle()!!,
            video.getExternalId(),
            "Android",
            estatSerial,
            estatNetMeasurement,
            video.getTitle()!!,
            AudioHelper.getVolume(context),
            video.videoUrl,
            video.videoDurationMs,
            video.getDiffusionMode(),
            video.getBrandId(),
            StreamType.VOD,
            videoPlayer
        )

        // Only the last EstatVideoListener found is kept and removed; any earlier ones stay
        // attached.
        var estatVideoListenerTemp: EstatVideoListener? = null
        for (videoPlayerListener in videoPlayer.getVideoPlayerListeners()) {
            if (videoPlayerListener is EstatVideoListener) {
                estatVideoListenerTemp = videoPlayerListener
            }
        }

        if (null != estatVideoListenerTemp) {
            videoPlayer.removeVideoPlayerListener(estatVideoListenerTemp)
        }

        videoPlayer.addVideoPlayerListener(eStatVideoListener)

        return eStatVideoListener
    }

    fun updateLivePlayerEstatListener(
        videoPlayer: NextVideoPlayer,
        context: Context,
        estatLevel1: String,
        estatLevel2: String,
        estatLevel3: String,
        estatSerial: String,
        estatNetMeasurement: String?
    ): EstatVideoListener? {

        // If mediametrie not enabled : do nothing
        if (!MediametrieHelper.isEnabled) return null

        // The brand id stays 0 when no configured brand matches the app brand.
        val currentBrand = getCurrentBrightcoveBrand(configProvider.appBrand)
        var brandId = 0
        if (currentBrand != null) {
            brandId = currentBrand.brandId
        }

        // estatLevel3 fills two argument positions. Without a Video, the URL and diffusion mode
        // are null and the duration is 0.
        val eStatVideoListener = EstatVideoListener(
            estatLevel1,
            estatLevel2,
            estatLevel3,
            null,
            "Android",
            estatSerial,
            estatNetMeasurement,
            estatLevel3,
            AudioHelper.getVolume(context),
            null,
            0,
            null,
            brandId,
            StreamType.LIVE,
            videoPlayer
        )

        var estatVideoListenerTemp: EstatVideoListener? = null
        for (videoPlayerListener in videoPlayer.getVideoPlayerListeners()) {
            if (videoPlayerListener is EstatVideoListener) {
                estatVideoListenerTemp = videoPlayerListener
            }
        }

        if (null != estatVideoListenerTemp) {
            videoPlayer.removeVideoPlayerListener(estatVideoListenerTemp)
        }

        videoPlayer.addVideoPlayerListener(eStatVideoListener)

        return eStatVideoListener
    }

    /**
     * Always builds a VOD ad config. A null external id throws before setAdConfig runs.
     */
    fun updateVideoPlayerAdConfig(videoPlayer: NextVideoPlayer, video: Video, advertisingId: String?) {
        videoPlayer.setAdConfig(
            VideoAdsConfig(
                video.getExternalId()!!,
                advertisingId,
                StreamType.VOD,
                video.videoDurationMs.toLong()
            )
        )
    }

    /**Get app current brand id*/
    private fun getCurrentBrightcoveBrandId(flavor: String): Int {
        // Returns the id of the first enum entry whose name equals the flavor.
        BrightcoveBrand.Brand.values().forEach {
            if (flavor == it.brandName) return it.brandId
        }
        // Any unmatched flavor falls back to id 1. For example, an unknown flavor then resolves to
        // whichever listed brand has id 1, if there is one.
        return 1
    }

    /** Get brightcove brands list then current brand**/
    fun getCurrentBrightcoveBrand(flavor: String): BrightcoveBrand? {
        // The flavor's id is recomputed for each element. Returns null when no listed brand has
        // that id.
        return brightcoveBrandList.find {
            it.brandId == getCurrentBrightcoveBrandId(flavor)
        }
    }

    /**Get video brandId**/
    private fun getBrightcoveBrandIdFromBrandName(brandName : String): Int {
        // Only these six enum names map to their ids.
        return when(brandName){
            BrightcoveBrand.Brand.BFMTV.brandName ->            BrightcoveBrand.Brand.BFMTV.brandId
            BrightcoveBrand.Brand.BFMBUSINESS.brandName ->      BrightcoveBrand.Brand.BFMBUSINESS.brandId
            BrightcoveBrand.Brand.BFMPARIS.brandName ->         BrightcoveBrand.Brand.BFMPARIS.brandId
            BrightcoveBrand.Brand.BFMLYON.brandName ->          BrightcoveBrand.Brand.BFMLYON.brandId
            BrightcoveBrand.Brand.BFMLILLE.brandName ->         BrightcoveBrand.Brand.BFMLILLE.brandId
            BrightcoveBrand.Brand.BFMGRANDLITTORAL.brandName -> BrightcoveBrand.Brand.BFMGRANDLITTORAL.brandId
            else ->     -1
        }
    }

    /**Get Brightcove Brand**/
    fun getBrightcoveBrandFromBrandName(brandName: String): BrightcoveBrand? {
        return brightcoveBrandList.find {
            it.brandId == getBrightcoveBrandIdFromBrandName(brandName)
        }
    }

    /**
     * Matches on the id directly, with no enum mapping.
     */
    fun getBrightcoveBrandFromBrandId(brandId: Int): BrightcoveBrand? {
        return brightcoveBrandList.find {
            it.brandId == brandId
        }
    }

    /**
     * A new VideoAudioSyncManager on each call, so no sync state is shared between callers.
     */
    fun getVideoAudioSyncListener(): VideoAudioSyncListener = VideoAudioSyncManager()

}
