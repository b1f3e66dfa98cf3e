/*
 * Classifies an HTML embed snippet into an EmbedType by keyword, checks a per-type remote-config
 * switch, and turns the snippet into page HTML. getEmbedType scans the enum in declaration order.
 * The chosen type's applyCustomOperationIfAny then routes by category to one of two bundled asset
 * templates: an external video page, or an embed page. On the embed path, getCleanEmbedString
 * unescapes the markup and wraps any iframe in a padding-based container sized from its width and
 * height attributes. Types shown in Chrome Tabs instead expose the iframe src through
 * getIFrameSrcAttribute.
 */
package com.garberia.app.legacy.helper

import android.content.Context
import android.util.Log
import com.garberia.R
import com.garberia.app.legacy.utils.Loggable
import com.garberia.domain.remoteconf.RemoteConfigGateway
import java.util.Locale
import org.apache.commons.lang.StringEscapeUtils
import org.koin.java.KoinJavaComponent

object EmbedHelper : Loggable {

    private const val PERCENTAGE_SYMBOL = "%"

    /**
     * Formatted with Locale.US so the ratio always uses a dot. The pattern %.2f%% yields e.g.
     * padding-bottom: 56.25%, and because vertical padding percentages follow the container width,
     * the box keeps that height-to-width ratio.
     */
    private const val DIV_CONTAINER_START = "<div style='position: relative;padding-bottom: %.2f%%;padding-top: 35px;height: 0;overflow: hidden;'>"
    private const val DIV_CONTAINER_END = "</div>"
    private const val FRAME_TAG = "<iframe"
    private const val FRAME_TAG_STYLE_ATTRIBUTE = " style='position: absolute;top:0;left: 0;width: 100%;height: 100%;'"

    /**
     * Height as a percentage of width, used when the iframe's width and height use different
     * units: 56.25 is 9/16 and 100 is square.
     */
    const val DEFAULT_RATIO = 56.25f
    const val ONE_TO_ONE_RATIO = 100f

    /**
     * Group 1 holds the leading digits and may be empty. Group 2 repeats, so it keeps only the
     * last character matched: width="100%" gives 100 and %, while width="560" gives 560 and an
     * empty group.
     */
    private val WIDTH_ATTRIBUTE_PATTERN = "width=\"([0-9]*)([^\"]|\\\\\")*\"".toRegex()
    private val HEIGHT_ATTRIBUTE_PATTERN = "height=\"([0-9]*)([^\"]|\\\\\")*\"".toRegex()

    /**
     * The match is lazy and lacks DOT_MATCHES_ALL, so it takes the src of the first iframe whose
     * opening and closing tags sit on one line.
     */
    private val IFRAME_SRC_ATTRIBUTE_PATTERN = "<iframe.*?s*src=\"(.*?)\".*?<\\/iframe>".toRegex()

    /**
     * Resolved from Koin only when first read, so Koin must be started before any isEnabled call.
     */
    private val remoteConfigValuesGateway: RemoteConfigGateway by lazy {
        KoinJavaComponent.get(RemoteConfigGateway::class.java)
    }

    /**
     * Each entry is matched by substring keywords. Its category picks the rendering path in
     * applyCustomOperationIfAny, and defaultRatioToApply sizes the container when the units can't
     * be compared.
     */
    enum class EmbedType(val keywordsIdentifier: Array<String>, val category: Int = 126, val defaultRatioToApply: Float = DEFAULT_RATIO) {

        INSTAGRAM(arrayOf("instagram-media")) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isInstagramEmbedEnabled()
            }
        },
        TWITTER(arrayOf("twitter.com")) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isTwitterEmbedEnabled()
            }
        },
        TMZ(arrayOf("share.tmz.com", "cdnapisec.kaltura.com")) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isTmzEmbedEnabled()
            }
        },
        OPENSTREETMAP(arrayOf("openstreetmap"), defaultRatioToApply = ONE_TO_ONE_RATIO) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isOpenStreetMapEmbedEnabled()
            }
        },
        GOOGLE_MAPS(arrayOf("google.com/maps/embeds", "google.com/fusiontables"), defaultRatioToApply = ONE_TO_ONE_RATIO) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isGoogleMapsEmbedEnabled()
            }
        },
        GOOGLE_SPREAD_SHEET(arrayOf("docs.google.com/spreadsheets")) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isGoogleSpreadSheetEmbedEnabled()
            }
        },
        FACEBOOK(arrayOf("facebook.com")) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isFacebookEmbedEnabled()
            }
        },
        WAZE(arrayOf("embed.waze.com")) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isWazeEmbedEnabled()
            }
        },
        YOUTUBE(arrayOf("youtube.com"), 123) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isYoutubeEmbedEnabled()
            }
        },
        DAILYMOTION(arrayOf("dailymotion.com")) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isDailyMotionEmbedEnabled()
            }
        },
        VIMEO(arrayOf("player.vimeo.com")) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isVimeoEmbedEnabled()
            }
        },
        PLAYBUZZ(arrayOf("playbuzz.com")) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isPlayBuzzEmbedEnabled()
            }
        },
        GIPHY(arrayOf("giphy.com/embed")) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isGiphyEmbedEnabled()
            }
        },
        QUALIFO(arrayOf("qualifioapp")) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isQualifioEmbedEnabled()
            }

            // The URL to open is the src of the embed's iframe, or null if none matches.
            override fun getChromeTabsUrl(htmlContent: String?): String? {
                return getIFrameSrcAttribute(htmlContent)
            }

            override fun isDisplayedInChromeTabs(): Boolean {
                return true
            }
        },
        SOUNDCLOUD(arrayOf("soundcloud.com")) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isSoundCloudEnabled()
            }
        },
        JUXTAPOSE(arrayOf("juxtapose")) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isJuxtaposeEmbedEnabled()
            }
        },
        STORYMAP(arrayOf("storymapjs"), defaultRatioToApply = ONE_TO_ONE_RATIO) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isStoryMapEmbedEnabled()
            }

            // Skips the asset template and ratio logic, only wrapping the raw markup in a
            // top-padding div.
            override fun applyCustomOperationIfAny(context: Context, htmlContent: String?): String? {
                return "<div style=\"position: relative; padding-top: 15%; overflow: hidden;\">$htmlContent</div>"
            }
        },
        DATAWRAPPER(arrayOf("datawrapper")) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isDataWrapperEmbedEnabled()
            }
        },
        FLOURISH(arrayOf("flourish")) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isFlourishEmbedEnabled()
            }
        },
        YOUSCRIBE(arrayOf("youscribe.com")) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isYouscribeEmbedEnabled()
            }
        },
        SLIDESHARE(arrayOf("slideshare.net")) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isSlideShareEmbedEnabled()
            }
        },
        SPOTIFY(arrayOf("open.spotify.com")) {
            override fun isEnabled(): Boolean {
                return remoteConfigValuesGateway.isSpotifyEmbedEnabled()
            }
        },
        /**
         * The empty keyword is contained in any string, so UNKNOWN must stay last or it would
         * shadow every entry after it. Its category hits no branch of applyCustomOperationIfAny,
         * which then returns null.
         */
        UNKNOWN(arrayOf(""), 666) {
            override fun isEnabled(): Boolean {
                return false
            }
        };

        open fun getChromeTabsUrl(htmlContent: String? = null): String? {
            return null
        }

        /**
         * Category 123 passes the content as the video URL into the video template, and 126 sends
         * it through the embed template with this type's ratio. Any other category, or null
         * content, gives null.
         */
        open fun applyCustomOperationIfAny(context: Context, htmlContent: String?): String? {
            htmlContent ?: return null

            when (category) {
                123 -> return getExternalVideoContent(context, htmlContent)
                126 -> return getEmbedHtmlContent(context, htmlContent, defaultRatioToApply)
            }
            return null
        }

        open fun isDisplayedInChromeTabs(): Boolean {
            return false
        }

        /**
         * Every entry except UNKNOWN overrides this to read its own switch from remote config.
         */
        open fun isEnabled(): Boolean {
            return false
        }
    }

    /**
     * Fills the {{url}} and {{video_height}} placeholders of the asset; the height is a dimension
     * resource converted to pixels.
     */
    fun getExternalVideoContent(context: Context, videoUrl: String): String {
        val file = FileHelper.getAssetFileContent(context, "www/html/external_video.html")

        val height = context.resources.getDimensionPixelSize(R.dimen.article_external_video_height)

        return file.replace("{{url}}", videoUrl).replace("{{video_height}}", height.toString())
    }

    fun getEmbedHtmlContent(context: Context, embedString: String, defaultRatioToApply: Float): String {
        val file = FileHelper.getAssetFileContent(context, "www/html/embed.html")
        val cleanEmbedString = getCleanEmbedString(embedString, defaultRatioToApply) ?: return file

        return file.replace("{{embed_string}}", cleanEmbedString)
    }

    /* Unescape the embed and wrap its iframe in a responsive container */
    private fun getCleanEmbedString(embedString: String, defaultRatioToApply: Float): String {
        // Stays empty if unescaping throws. If a later step throws, it keeps the unescaped text
        // without the ratio wrapper.
        var result = ""
        try {
            // Turns CRLF into <br/>, makes protocol-relative src URLs https, and adds an imgur
            // class to imgur links.
            result = StringEscapeUtils.unescapeHtml(embedString).replace("\r\n".toRegex(), "<br/>")
                    .replace("src=\"//".toRegex(), "src=\"https://")
                    .replace("href=\"http://imgur.com/".toRegex(), "class=\"imgur\" href=\"http://imgur.com/")

            if (result.contains(FRAME_TAG)) {
                val widthAttributeMatchResult = WIDTH_ATTRIBUTE_PATTERN.find(result)
                val heightAttributeMatchResult = HEIGHT_ATTRIBUTE_PATTERN.find(result)
                // Without both attributes no ratio can be computed, so the unescaped markup is
                // returned unwrapped.
                if (widthAttributeMatchResult == null || heightAttributeMatchResult == null) {
                    return result
                }

                // An empty digit group makes toFloat throw, which lands in the catch below.
                val divContainerStartWithCorrespondingRatio = String.format(Locale.US, DIV_CONTAINER_START,
                        getIFrameResponsiveRatio(widthAttributeMatchResult.groupValues[1].toFloat(), widthAttributeMatchResult.groupValues[2],
                                heightAttributeMatchResult.groupValues[1].toFloat(), heightAttributeMatchResult.groupValues[2], defaultRatioToApply))
                result = divContainerStartWithCorrespondingRatio + result + DIV_CONTAINER_END
                // Every <iframe occurrence gets the absolute style, not only the one that was
                // measured.
                result = result.replace(FRAME_TAG, FRAME_TAG + FRAME_TAG_STYLE_ATTRIBUTE)
            }
        } catch (e: Exception) {
            Log.e(logTag(), "Could not correctly load embed", e)
        }
        return result
    }

    /**
     * When both units match, the values compare directly: width 560 and height 315 give 315 / 560
     * * 100 = 56.25. A percent on only one side, e.g. 100% by 300, falls back to the type's
     * default.
     */
    private fun getIFrameResponsiveRatio(width: Float, widthUnit: String?, height: Float, heightUnit: String?, defaultRatioToApply: Float): Float {
        val isWidthInPercent = widthUnit == PERCENTAGE_SYMBOL
        val isHeightInPercent = heightUnit == PERCENTAGE_SYMBOL

        return if (isWidthInPercent == isHeightInPercent) {
            height / width * 100
        } else {
            defaultRatioToApply
        }
    }

    /**
     * Null input or no match gives null; otherwise the result is group 1 of the first match.
     */
    fun getIFrameSrcAttribute(htmlContent: String?): String? {
        htmlContent?.let {
            val matchResult = IFRAME_SRC_ATTRIBUTE_PATTERN.find(htmlContent)
            matchResult?.let {
                return matchResult.groupValues[1]
            }
        }
        return null
    }

    /**
     * Types are tried in declaration order and the first keyword hit wins, so content holding both
     * facebook.com and youtube.com resolves to FACEBOOK. isEnabled is not checked here.
     */
    fun getEmbedType(content: String?): EmbedType {
        if (content.isNullOrEmpty()) {
            return EmbedType.UNKNOWN
        }

        for (embedType in EmbedType.values()) {
            for (keyword in embedType.keywordsIdentifier) {
                if (content.contains(keyword)) {
                    return embedType
                }
            }
        }

        return EmbedType.UNKNOWN
    }
}
