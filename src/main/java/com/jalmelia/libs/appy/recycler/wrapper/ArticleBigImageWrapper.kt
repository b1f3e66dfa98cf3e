/*
 * Article wrapper for the big-image layout, whose view type depends on grid mode.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.ArticleBigImageHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.itineris.model.base.NimApiItem

/**
 * The view type is 60 in grid mode and 11 otherwise; both flags are also forwarded to the holder.
 */
class ArticleBigImageWrapper @JvmOverloads constructor(businessObject: NimApiItem, val isGridMode: Boolean = false, val useRoundedCorners: Boolean = false) :
        ArticleWrapper(businessObject, if (isGridMode) 60 else 11, R.layout.item_article_big_image) {


    override fun extractHolder(view: View): AbsHolder<NimApiItem>? =
            ArticleBigImageHolder(view, configProvider.getArticleBigImageRatio(view.context), recyclerEventsListener, isGridMode, useRoundedCorners)

}
