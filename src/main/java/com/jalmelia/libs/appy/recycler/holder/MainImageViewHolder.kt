package com.jalmelia.libs.appy.recycler.holder

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.jalmelia.libs.appy.R

/**
 * Holder for an item showing an image and an info view.
 */
class MainImageViewHolder(
    itemView: View

) : RecyclerView.ViewHolder(itemView) {

    /**
     * Both views are looked up once at construction; the layout must contain both ids or
     * construction fails.
     */
    val imageView: ImageView = itemView.findViewById(R.id.imageView)
    val infoImageView: View = itemView.findViewById(R.id.infoImageView)
}
