/*
 * Article wrapper for the event layout, using view type 13.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.ArticleEventHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.itineris.model.base.NimApiItem

class ArticleEventWrapper(businessObject: NimApiItem) : ArticleWrapper(businessObject, 13, R.layout.item_article_event) {

    /**
     * Each new holder gets the event image ratio from configProvider for the bound view's context.
     */
    override fun extractHolder(view: View): AbsHolder<NimApiItem>? =
            ArticleEventHolder(view, configProvider.getArticleEventImageRatio(view.context), recyclerEventsListener)

}
