/*
 * Plain article wrapper with view type 18.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.ArticleHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.itineris.model.base.NimApiItem

/**
 * A simple article wrapper.
 */
class ArticleSimpleWrapper(businessObject: NimApiItem) : ArticleWrapper(businessObject, 18, R.layout.item_article_simple) {

    /**
     * The holder takes no image ratio, only the view and the wrapper's recyclerEventsListener.
     */
    override fun extractHolder(view: View): AbsHolder<NimApiItem>? {
        return ArticleHolder(view, recyclerEventsListener)
    }
}
