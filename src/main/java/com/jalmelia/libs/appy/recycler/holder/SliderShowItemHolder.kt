/*
 * Binds one show in a slider. Tapping the image hands the Show to the base item click lambda. The
 * show's thumbnail loads into the image with a slider placeholder and keeps its aspect ratio.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.view.View
import android.widget.ImageView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.daly.BitmapDownloader
import com.jalmelia.libs.daly.glide.UrlCustomizer
import com.jalmelia.libs.itineris.model.Show

/* Replay holder */
class SliderShowItemHolder(view: View, recyclerEventsListener: RecyclerEventListener?) : AbsHolder<Show>(view, recyclerEventsListener) {
    private val imageView:ImageView = view.findViewById(R.id.sliderReplayImage)

    override fun update(businessObject:Show, isSelected:Boolean, payloads:List<Any>?) {
        super.update(businessObject, isSelected, payloads)
        // The listener sits on the image and not on itemView, so only taps on the image trigger
        // this lambda; it is reset on each bind to match the current show.
        imageView.setOnClickListener { itemClickLambda(businessObject) }
        // The placeholder fills the image until the thumbnail arrives, which also hides the
        // previous show's picture on a recycled view.
        BitmapDownloader.loadBitmapIntoImageView(imageView, businessObject.thumbnailImage, R.drawable.placeholder_slider_emissions, UrlCustomizer.SizeMode.KEEP_RATIO)
    }

}
