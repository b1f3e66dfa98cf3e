/*
 * Picks the measurement labels (brand, diffusion mode, content id and channel id) for a video from
 * a fixed table keyed by stream type, diffusion mode and brand id. Six instances are built up
 * front and grouped in three arrays of two: live, plain on-demand, and bonus or exclusive
 * on-demand. getFourScreensMeasureInfo chooses an array from the stream type and diffusion mode,
 * then returns the first entry whose brand id matches. When nothing matches, it returns null.
 */
package com.jalmelia.libs.appy.analytics.mediametrie

import android.text.TextUtils
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.itineris.model.video.BrightcoveBrand.Brand
import com.jalmelia.libs.movy.StreamType

/**
 * A plain holder for the four values; the fields are public and never change after construction.
 */
class FourScreensMeasureInfo(val mBrightcoveBrand: Brand, val mDiffusionMode: String, val mContentId: String, val mChannelId: String) {

    companion object : Loggable {

        const val ESTAT_CONTENT_ID = " - "

        const val ESTAT_LIVE_DIFFUSION_MODE = "LIVE"
        const val ESTAT_TVOD_DIFFUSION_MODE = "TVOD"

        const val API_TVOD_DIFFUSION_MODE = "TVOD"
        const val API_TVOD_BONUS_DIFFUSION_MODE = "BONUS"
        const val API_TVOD_EXCLU_DIFFUSION_MODE = "EXCLU"

        const val ESTAT_BFMTV_LIVE_CHANNEL_ID = "197"
        const val ESTAT_BFMPARIS_LIVE_CHANNEL_ID = "680"

        const val ESTAT_BFMTV_TVOD_CHANNEL_ID = "885"
        const val ESTAT_BFMPARIS_TVOD_CHANNEL_ID = "734"

        const val ESTAT_BFMTV_TVOD_BONUS_EXCLU_CHANNEL_ID = "985"
        const val ESTAT_BFMPARIS_TVOD_BONUS_EXCLU_CHANNEL_ID = "935"

        private val BFMTV_LIVE_FOUR_SCREENS_MEASURE_INFO = FourScreensMeasureInfo(Brand.BFMTV, ESTAT_LIVE_DIFFUSION_MODE, ESTAT_CONTENT_ID, ESTAT_BFMTV_LIVE_CHANNEL_ID)
        private val BFMPARIS_LIVE_FOUR_SCREENS_MEASURE_INFO = FourScreensMeasureInfo(Brand.BFMPARIS, ESTAT_LIVE_DIFFUSION_MODE, ESTAT_CONTENT_ID, ESTAT_BFMPARIS_LIVE_CHANNEL_ID)

        private val BFMTV_TVOD_FOUR_SCREENS_MEASURE_INFO = FourScreensMeasureInfo(Brand.BFMTV, ESTAT_TVOD_DIFFUSION_MODE, ESTAT_CONTENT_ID, ESTAT_BFMTV_TVOD_CHANNEL_ID)
        private val BFMPARIS_TVOD_FOUR_SCREENS_MEASURE_INFO = FourScreensMeasureInfo(Brand.BFMPARIS, ESTAT_TVOD_DIFFUSION_MODE, ESTAT_CONTENT_ID, ESTAT_BFMPARIS_TVOD_CHANNEL_ID)

        /**
         * The bonus and exclusive entries reuse the TVOD diffusion mode; only their channel id
         * differs from the plain on-demand entries.
         */
        private val BFMTV_TVOD_BONUS_EXCLU_FOUR_SCREENS_MEASURE_INFO = FourScreensMeasureInfo(Brand.BFMTV, ESTAT_TVOD_DIFFUSION_MODE, ESTAT_CONTENT_ID, ESTAT_BFMTV_TVOD_BONUS_EXCLU_CHANNEL_ID)
        private val BFMPARIS_TVOD_BONUS_EXCLU_FOUR_SCREENS_MEASURE_INFO = FourScreensMeasureInfo(Brand.BFMPARIS, ESTAT_TVOD_DIFFUSION_MODE, ESTAT_CONTENT_ID, ESTAT_BFMPARIS_TVOD_BONUS_EXCLU_CHANNEL_ID)

        private val LIVE_FOUR_SCREENS_MEASURE_INFO = arrayOf(BFMTV_LIVE_FOUR_SCREENS_MEASURE_INFO, BFMPARIS_LIVE_FOUR_SCREENS_MEASURE_INFO)
        private val TVOD_FOUR_SCREENS_MEASURE_INFO = arrayOf(BFMTV_TVOD_FOUR_SCREENS_MEASURE_INFO, BFMPARIS_TVOD_FOUR_SCREENS_MEASURE_INFO)
        private val TVOD_BONUS_EXCLU_FOUR_SCREENS_MEASURE_INFO = arrayOf(BFMTV_TVOD_BONUS_EXCLU_FOUR_SCREENS_MEASURE_INFO, BFMPARIS_TVOD_BONUS_EXCLU_FOUR_SCREENS_MEASURE_INFO)

        /**
         * For VOD with a mode of null or "", the plain on-demand array is used, since
         * TextUtils.isEmpty treats both as empty. VOD with "BONUS" or "EXCLU" uses the
         * bonus/exclusive array. VOD with any other mode returns null, as does any stream type
         * other than LIVE and VOD.
         */
        fun getFourScreensMeasureInfo(streamType: StreamType, videoDiffusionMode: String?, videoBrandId: Int): FourScreensMeasureInfo? {

            when (streamType) {
                // For live streams the diffusion mode is ignored, and only the brand id decides
                // the result.
                StreamType.LIVE -> for (fourScreensMeasureInfo in LIVE_FOUR_SCREENS_MEASURE_INFO) {
                    if (videoBrandId == fourScreensMeasureInfo.mBrightcoveBrand.brandId) return fourScreensMeasureInfo
                }
                StreamType.VOD -> {
                    // The string comparison is case-sensitive, so "tvod" matches neither branch
                    // and the method returns null.
                    if (videoDiffusionMode == API_TVOD_DIFFUSION_MODE || TextUtils.isEmpty(videoDiffusionMode)) {
                        for (fourScreensMeasureInfo in TVOD_FOUR_SCREENS_MEASURE_INFO) {
                            if (videoBrandId == fourScreensMeasureInfo.mBrightcoveBrand.brandId) return fourScreensMeasureInfo
                        }
                    } else if (videoDiffusionMode == API_TVOD_BONUS_DIFFUSION_MODE || videoDiffusionMode == API_TVOD_EXCLU_DIFFUSION_MODE) {
                        for (fourScreensMeasureInfo in TVOD_BONUS_EXCLU_FOUR_SCREENS_MEASURE_INFO) {
                            if (videoBrandId == fourScreensMeasureInfo.mBrightcoveBrand.brandId) return fourScreensMeasureInfo
                        }
                    }
                }
                else -> {}
            }
            return null
        }
    }
}
