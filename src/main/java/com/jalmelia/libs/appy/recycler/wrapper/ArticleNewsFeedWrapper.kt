/*
 * News feed article wrapper whose view type is derived from the feed variant, which is also passed
 * on to the holder.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View

import androidx.annotation.IntDef

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.ArticleNewsFeedHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.itineris.model.base.NimApiItem

/**
 * A Wrapper for news feed type articles.
 */
class ArticleNewsFeedWrapper(businessObject: NimApiItem, private val mNewsFeedType: Int) :
        ArticleWrapper(businessObject, getWrapperType(mNewsFeedType), R.layout.item_article_news_feed) {

    override fun extractHolder(view: View): AbsHolder<NimApiItem>? =
            ArticleNewsFeedHolder(view, configProvider.getArticleNewsFeedImageRatio(view.context), mNewsFeedType, recyclerEventsListener)

    /**
     * SOURCE retention makes this a lint-only check; mNewsFeedType itself is not annotated, so any
     * Int reaches the mapping and the holder.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(NEWS_FEED, NEWS_FEED_SHORT, NEWS_FEED_ALERT)
    annotation class NewsFeedType

    companion object {

        /**
         * NEWS_FEED_SHORT (1) gives 15 and NEWS_FEED_ALERT (2) gives 14; NEWS_FEED (0) and any
         * other value fall to 16.
         */
        private fun getWrapperType(@NewsFeedType newsFeedType: Int) = when (newsFeedType) {
            NEWS_FEED_SHORT -> 15
            NEWS_FEED_ALERT -> 14
            else -> 16
        }

        const val NEWS_FEED = 0
        const val NEWS_FEED_SHORT = 1
        const val NEWS_FEED_ALERT = 2
    }

}
