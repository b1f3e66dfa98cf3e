/*
 * Base for list-item wrappers: each pairs a business object with a view-type number and a layout
 * resource, and takes an id from a shared counter. Subclasses override extractHolder to build
 * their holder from an inflated view, passing the listener set on the wrapper at that moment.
 */
package com.jalmelia.libs.appy.recycler.wrapper.base

import android.view.View

import androidx.annotation.LayoutRes

import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.application.AbsConfigProvider
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.appy.utils.Loggable

abstract class AbsWrapper<out T>(val businessObject: T?, val type: Int, @LayoutRes val layoutResourceId: Int) : Loggable {
    /**
     * Fixed view-type numbers, all below 400, so they never collide with generateUniqueWrapperType
     * results.
     */
    object WrapperType {
        const val MENU_ITEM = 24
        const val MENU_SECTION = 25
        const val TITLE = 42
        const val SLIDER = 70
        const val SLIDER_ITEM = 71

        const val SLIDESHOW = 41
        const val SLIDESHOW_GRID_DISPLAY = 62

        const val ARTICLE_DEFAULT = 12
        const val ARTICLE_SIMPLE = 18
        const val ARTICLE_EVENT = 13
        const val ARTICLE_BIGIMAGE = 11
        const val ARTICLE_BIGIMAGE_GRID_DISPLAY = 60
        const val ARTICLE_QUOTE = 17
        const val ARTICLE_NEWS_FEED = 16
        const val ARTICLE_NEWS_FEED_BREVE = 15
        const val ARTICLE_NEWS_FEED_ALERT = 14

        const val IN_FEED_DEFAULT = 111
        const val IN_FEED_BIG_IMAGE = 112
        const val IN_FEED_BIG_IMAGE_GRID_DISPLAY = 113

        const val LIVE_VIDEO_REDIRECTOR = 90

        const val POLL = 31
        const val POLL_GRID_DISPLAY = 110
        const val PODCAST_ITEM = 27
        const val PODCAST_CHANNEL = 29
        const val PODCAST_PROGRAM = 30
        const val REPLAY = 32
        const val LIVE_AUDIO_POLL = 100
        const val LIVE_AUDIO_POLL_SEPARATOR = 101
        const val LIVE_AUDIO = 23

        const val SETTINGS_LINK = 37
        const val SETTINGS_APPLICATION = 34
        const val SETTINGS_SIMPLE_INFO = 39
        const val SETTINGS_PUSH_ALERT = 38
        const val SETTINGS_HEADER = 36

        const val PAGE_HEADER = 54
    }

    /**
     * Taken from the companion counter at construction: the first wrapper gets 0, the next 1, and
     * so on.
     */
    val id = generateUniqueId()
    var recyclerEventsListener: RecyclerEventListener? = null
    /**
     * Read at construction, so AbsApplication.appInstance must be set up before any wrapper is
     * created.
     */
    protected val configProvider: AbsConfigProvider = AbsApplication.appInstance.configProvider

    open fun extractHolder(view: View): AbsHolder<@UnsafeVariance T>? {
        return null
    }

    companion object {
        private var uniqueId: Long = 0

        // Do not touch the first 400 elements.
        // They are reserved for default Appy Wrapper Type (in WrapperType object)
        private var uniqueWrapperType: Int = 400

        /**
         * Post-increment returns the old value, so the first call gives 400 and the next 401;
         * synchronized stops two callers getting the same number.
         */
        fun generateUniqueWrapperType(): Int = synchronized(this) {
            uniqueWrapperType++
        }

        private fun generateUniqueId(): Long = uniqueId++
    }
}
