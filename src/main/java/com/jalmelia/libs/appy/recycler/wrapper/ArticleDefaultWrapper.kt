/*
 * Article wrapper for the default layout, using view type 12.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.ArticleImageHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.itineris.model.base.NimApiItem

class ArticleDefaultWrapper(businessObject: NimApiItem) : ArticleWrapper(businessObject, 12, R.layout.item_article_default) {

    /**
     * The image ratio is asked of configProvider with the view's context each time a holder is
     * built.
     */
    override fun extractHolder(view: View): AbsHolder<NimApiItem>? =
            ArticleImageHolder(view, configProvider.getArticleDefaultImageRatio(view.context), recyclerEventsListener)

}
