/*
 * Article wrapper for quote items, using view type 17 and the quote layout.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.ArticleQuoteHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.itineris.model.base.NimApiItem

/**
 * Wrapper adapted for [ArticleQuoteHolder]
 */
class ArticleQuoteWrapper(businessObject: NimApiItem) : ArticleWrapper(businessObject, 17, R.layout.recycler_item_quote) {
    /**
     * Unlike the other article wrappers, the image ratio is fixed at 1.0 rather than read from
     * configProvider.
     */
    override fun extractHolder(view: View): AbsHolder<NimApiItem>? =
            ArticleQuoteHolder(view, 1.0f, recyclerEventsListener)

}
