/*
 * Turns raw embed markup from article content into HTML that a WebView can show. getEmbedType
 * picks an EmbedType by the first keyword it finds in the markup. That type's
 * applyCustomOperationIfAny then takes one of two paths. Category 123 fills the external video
 * asset template with the content as the URL. Category 126 unescapes and normalises the markup,
 * wraps any iframe in a div that keeps its ratio, and injects the result into the embed asset
 * template. Each type reads its on/off flag from RemoteConfigValuesHelper through isEnabled, which
 * getEmbedType itself does not consult.
 */
package com.jalmelia.libs.appy.helper

import android.content.Context
import android.util.Log
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.utils.Loggable
import java.util.Locale
import org.apache.commons.lang.StringEscapeUtils

/**
 * Helper used to parse and transform embed content for webview display
 *
 */
object EmbedHelper: Loggable {

    /** Default ratio applied to embeds when the iframe ratio can't be computed */
    const val DEFAULT_RATIO = 56.25F

    /**
     * Padding-bottom is a percentage of the container width, so 100 gives a square box, just as
     * 56.25 gives a 16:9 box.
     */
    const val ONE_TO_ONE_RATIO = 100F

    /** Enum that represents every embed type support by appy */
    enum class EmbedType(
        /** The rules that will be used to know the type of the content */
        val keywordsIdentifier: Array<String>,
        /** 123 for external videos, 126 for html embeds */
        val category: Int = 126,
        val defaultRatioToApply: Float = DEFAULT_RATIO
    ) {

        /**
         * Declaration order is the match order in getEmbedType. A string that contains both
         * instagram-media and twitter.com is classified as INSTAGRAM because INSTAGRAM comes
         * first, and the matching is a case-sensitive substring search.
         */
        INSTAGRAM(arrayOf("instagram-media")) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isInstagramEmbedEnabled
            }
        },
        TWITTER(arrayOf("twitter.com")) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isTwitterEmbedEnabled
            }
        },
        /**
         * Either keyword alone is enough to classify the content as TMZ.
         */
        TMZ(arrayOf("share.tmz.com", "cdnapisec.kaltura.com")) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isTMZEmbedEnabled
            }
        },
        /**
         * This 100 default replaces the computed ratio only when the iframe's width and height
         * units differ. If either attribute is missing, no wrapper is added at all.
         */
        OPENSTREETMAP(arrayOf("openstreetmap"), defaultRatioToApply = ONE_TO_ONE_RATIO) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isOpenStreetMapEmbedEnabled
            }
        },
        GOOGLE_MAPS(arrayOf("google.com/maps/embeds", "google.com/fusiontables"), defaultRatioToApply = ONE_TO_ONE_RATIO) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isGoogleMapsEmbedEnabled
            }
        },
        GOOGLE_SPREAD_SHEET(arrayOf("docs.google.com/spreadsheets")) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isGoogleSpreadSheetEmbedEnabled
            }
        },
        FACEBOOK(arrayOf("facebook.com")) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isFacebookEmbedEnabled
            }
        },
        WAZE(arrayOf("embed.waze.com")) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isWazeEmbedEnabled
            }
        },
        /**
         * Category 123 routes the content to getExternalVideoContent, so the whole string is
         * placed into the video template as the URL instead of being cleaned as HTML.
         */
        YOUTUBE(arrayOf("youtube.com"), 123) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isYoutubeEmbedEnabled
            }
        },
        DAILYMOTION(arrayOf("dailymotion.com")) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isDailyMotionEmbedEnabled
            }
        },
        VIMEO(arrayOf("player.vimeo.com")) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isVimeoEmbedEnabled
            }
        },
        PLAYBUZZ(arrayOf("playbuzz.com")) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isPlayBuzzEmbedEnabled
            }
        },
        GIPHY(arrayOf("giphy.com/embed")) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isGiphyEmbedEnabled
            }
        },
        QUALIFO(arrayOf("qualifioapp")) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isQualifioEmbedEnabled
            }

            // Returns the src of the first iframe that has a closing tag on the same line, or null
            // when there is no such iframe.
            override fun getChromeTabsUrl(htmlContent: String?): String? {
                return getIFrameSrcAttribute(htmlContent)
            }

            override fun isDisplayedInChromeTabs(): Boolean {
                return true
            }
        },
        SOUNDCLOUD(arrayOf("soundcloud.com")) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isSoundCloudEnabled
            }
        },
        JUXTAPOSE(arrayOf("juxtapose")) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isJuxtaposeEmbedEnabled
            }
        },
        STORYMAP(arrayOf("storymapjs"), defaultRatioToApply = ONE_TO_ONE_RATIO) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isStoryMapEmbedEnabled
            }

            // This does not call the base implementation, so neither the embed template nor the
            // ONE_TO_ONE default ratio is applied. The raw markup is only wrapped in a div with a
            // fixed 15% top padding.
            override fun applyCustomOperationIfAny(context: Context, htmlContent: String?): String? {
                val storyMapRatio = 15
                val styleTag = "<div style=\"position: relative; padding-top: $storyMapRatio%; overflow: hidden;\">"
                return "$styleTag$htmlContent</div>"
            }
        },
        DATAWRAPPER(arrayOf("datawrapper")) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isDataWrapperEmbedEnabled
            }
        },
        FLOURISH(arrayOf("flourish")) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isFlourishEmbedEnabled
            }
        },
        YOUSCRIBE(arrayOf("youscribe.com")) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isYouscribeEmbedEnabled
            }
        },
        SLIDESHARE(arrayOf("slideshare.net")) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isSlideShareEmbedEnabled
            }
        },
        SPOTIFY(arrayOf("open.spotify.com")) {
            override fun isEnabled(): Boolean {
                return RemoteConfigValuesHelper.isSpotifyEmbedEnabled
            }

            override fun applyCustomOperationIfAny(context: Context, htmlContent: String?): String? {
                val oEmbedSpotifyUrl = "open.spotify.com/embed"
                val contentAfterOperation = htmlContent?.replace(keywordsIdentifier.first(), oEmbedSpotifyUrl) ?: ""
                return super.applyCustomOperationIfAny(context, contentAfterOperation)
            }
        },
        /**
         * Every string contains the empty keyword, so UNKNOWN matches anything the earlier types
         * missed. Its category 666 is neither 123 nor 126, so applyCustomOperationIfAny returns
         * null for it.
         */
        UNKNOWN(arrayOf(""), 666){
            override fun isEnabled(): Boolean {
                return false
            }
        };

        /**
         * Allows an embed to execute specific operations on embed string
         */
        open fun applyCustomOperationIfAny(context: Context, htmlContent: String?): String? {
            // Null content gives null for every category, and a category other than 123 or 126
            // also gives null.
            if (htmlContent == null) return null
            return when (category) {
                123 -> getExternalVideoContent(context, htmlContent)
                126 -> getEmbedHtmlContent(context, htmlContent, defaultRatioToApply)
                else -> null
            }
        }

        /**
         * Gives the url that need to be open in chrome tabs (only if needed)
         */
        open fun getChromeTabsUrl(htmlContent: String? = null): String? {
            // QUALIFO is the only type that overrides this, so every other type returns null.
            return null
        }

        /**
         * Every type overrides this, and UNKNOWN's override also returns false.
         */
        open fun isEnabled(): Boolean {
            return false
        }

        open fun isDisplayedInChromeTabs(): Boolean {
            return false
        }
    }

    /**
     * Uses the padding trick: the zero-height div gets its height from padding-bottom as a
     * percentage of its width, plus 35px. With the format applied, 56.25 becomes padding-bottom:
     * 56.25%.
     */
    private const val DIV_CONTAINER_START = "<div style='position: relative;padding-bottom: %.2f%%;padding-top: 35px;height: 0;overflow: hidden;'>"
    private const val DIV_CONTAINER_END = "</div>"
    private const val PERCENTAGE_SYMBOL = "%"
    private const val FRAME_TAG = "<iframe"
    /**
     * Stretches the iframe to fill the padded wrapper, so the wrapper's ratio decides its shown
     * size.
     */
    private const val FRAME_TAG_STYLE_ATTRIBUTE = " style='position: absolute;top:0;left: 0;width: 100%;height: 100%;'"
    /**
     * Group 1 holds the leading digits. Group 2 holds only the last character matched before the
     * closing quote. So width="100%" gives "100" and "%", width="560px" gives "560" and "x", and
     * width="560" gives "560" and an empty group 2.
     */
    private val WIDTH_ATTRIBUTE_PATTERN = "width=\"([0-9]*)([^\"]|\\\\\")*\"".toRegex()
    private val HEIGHT_ATTRIBUTE_PATTERN = "height=\"([0-9]*)([^\"]|\\\\\")*\"".toRegex()
    /**
     * The dot does not cross line breaks, so an iframe whose tag spans several lines is not
     * matched.
     */
    private val IFRAME_SRC_ATTRIBUTE_PATTERN = "<iframe.*?s*src=\"(.*?)\".*?<\\/iframe>".toRegex()

    /**
     * Retrieve a modified content to display a video pointed by the {videoUrl} string
     *
     * @param context used to retrieve the template from assets
     * @param videoUrl the url of the video
     *
     * */
    fun getExternalVideoContent(context: Context, videoUrl: String) : String {
        // If the asset cannot be read, the template is an empty string and the replacements return
        // an empty string.
        val content = FileHelper.getAssetFileContent(context, "www/html/external_video.html")
        // The height is a pixel size taken from a dimension resource, so it follows the device
        // density.
        val videoHeight = context.resources.getDimensionPixelSize(R.dimen.article_external_video_height)
        return content.replace("{{url}}", videoUrl).replace("{{video_height}}", videoHeight.toString())
    }

    /**
     * Returns the HTML content to display in WebView for EMBED elements with [embedString]
     */
    fun getEmbedHtmlContent(context: Context, embedString: String, defaultRatioToApply: Float): String {
        var content = FileHelper.getAssetFileContent(context, "www/html/embed.html")
        // getCleanEmbedString always returns a string, so the placeholder is always replaced. When
        // an exception occurred, the replacement is empty or only partly processed.
        getCleanEmbedString(embedString, defaultRatioToApply)?.let {
            content = content.replace("{{embed_string}}", it)
        }
        return content
    }

    /**
     * Returns the content to display in WebView for EMBED elements with [embedString]
     */
    private fun getCleanEmbedString(embedString: String, defaultRatioToApply: Float): String? {
        var cleanEmbedString = ""
        try {
            // Unescaping comes first so that &lt;iframe becomes <iframe before the FRAME_TAG
            // checks and the attribute regexes run.
            cleanEmbedString = StringEscapeUtils.unescapeHtml(embedString)
            // Only CRLF pairs become line breaks, and a lone \n is left as it is.
            cleanEmbedString = cleanEmbedString.replace("\r\n".toRegex(), "<br/>")
            // Sometimes iframes has protocol relative URLs, we add https protocol instead
            cleanEmbedString = cleanEmbedString.replace("src=\"//".toRegex(), "src=\"https://")
            // Add imgur class to imgur embed elements so they can be styled
            cleanEmbedString = cleanEmbedString.replace("href=\"http://imgur.com/".toRegex(), "class=\"imgur\" href=\"http://imgur.com/")
            // Add <div> container to simulate responsiveness in EMBED <iframe> tags
            if (cleanEmbedString.contains(FRAME_TAG)) {
                // Takes the first width and height attributes anywhere in the string, which may
                // come from an element other than the iframe.
                val widthAttribute = WIDTH_ATTRIBUTE_PATTERN.find(cleanEmbedString)
                val heightAttribute = HEIGHT_ATTRIBUTE_PATTERN.find(cleanEmbedString)
                if (widthAttribute != null && heightAttribute != null) {
                    // A 560 by 315 iframe with no units gives 315 / 560 * 100 = 56.25. A toFloat
                    // on an empty digit group throws here.
                    val frameRatio = getIFrameResponsiveRatio(
                            widthAttribute.groupValues[1].toFloat(), widthAttribute.groupValues[2],
                            heightAttribute.groupValues[1].toFloat(), heightAttribute.groupValues[2],
                        defaultRatioToApply
                    )
                    // Locale.US keeps a dot as the decimal separator, so CSS gets 56.25% rather
                    // than 56,25%.
                    val styledIframeStartTag = String.format(Locale.US, DIV_CONTAINER_START, frameRatio)
                    cleanEmbedString = styledIframeStartTag + cleanEmbedString + DIV_CONTAINER_END
                    // Every <iframe occurrence gets the absolute style, not only the first.
                    cleanEmbedString = cleanEmbedString.replace(FRAME_TAG, FRAME_TAG+FRAME_TAG_STYLE_ATTRIBUTE)
                }
            }
        } catch (e: Exception) {
            // For example, width="auto" leaves group 1 empty, and toFloat throws. The string is
            // then returned as processed so far, without the wrapper.
            Log.e(logTag(), "Could not correctly load embed", e)
        }
        return cleanEmbedString
    }

    /**
     * Calculates the ratio to apply to the <iframe> container to make it keep [width]/[height]
     */
    private fun getIFrameResponsiveRatio(width: Float, widthUnit: String?, height: Float, heightUnit: String?, defaultRatioToApply: Float): Float {
        // Units that match (both % or both non-%) use height/width*100. A mix such as width 100%
        // and height 300 falls back to the type's default ratio.
        return if ((widthUnit == PERCENTAGE_SYMBOL && heightUnit == PERCENTAGE_SYMBOL) ||
                (widthUnit != PERCENTAGE_SYMBOL && heightUnit != PERCENTAGE_SYMBOL)) {
            height/width*100
        } else {
            defaultRatioToApply
        }
    }

    fun getEmbedType(content: String?): EmbedType {
        if (!content.isNullOrEmpty()) {
            // Returns the first type, in declaration order, that has any keyword contained in the
            // content.
            EmbedType.values().forEach { embedType ->
                embedType.keywordsIdentifier.forEach { keyword ->
                    if (content.contains(keyword)) {
                        return embedType
                    }
                }
            }
        }
        // Null or empty content is UNKNOWN.
        return EmbedType.UNKNOWN
    }

    fun getIFrameSrcAttribute(htmlContent: String?): String? {
        htmlContent?.let { _htmlContent ->
            val sourceAttribute = IFRAME_SRC_ATTRIBUTE_PATTERN.find(_htmlContent)
            if (sourceAttribute != null) {
                // Group 1 is the src value, captured lazily up to the first closing quote.
                return sourceAttribute.groupValues[1]
            }
        }
        return null
    }
}
