/*
 * Wraps a NimApiItem for the slideshow layout, using the grid-display wrapper type when grid mode
 * is on, and builds an ArticleImageHolder whose image ratio comes from the config provider.
 */
package com.jalmelia.libs.appy.recycler.wrapper

import android.view.View

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.ArticleImageHolder
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.itineris.model.base.NimApiItem

class SlideshowWrapper(businessObject: NimApiItem, isInGridDisplayMode: Boolean)
    : ArticleWrapper(businessObject, if (isInGridDisplayMode) WrapperType.SLIDESHOW_GRID_DISPLAY else WrapperType.SLIDESHOW, R.layout.item_slideshow) {

    override fun extractHolder(view: View): AbsHolder<NimApiItem>? {
        // The ratio is looked up for each view's context.
        val imageRatio = configProvider.getSlideshowImageRatio(view.context)
        return ArticleImageHolder(view, imageRatio, recyclerEventsListener)
    }
}
