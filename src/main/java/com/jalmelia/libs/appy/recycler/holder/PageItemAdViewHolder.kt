/*
 * Plain view holder that wraps an item view with no binding logic.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PageItemAdViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
