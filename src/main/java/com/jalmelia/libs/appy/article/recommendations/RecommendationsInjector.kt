/*
 * Defines how an injector mixes recommendation rows into a RecyclerView adapter. Methods receive
 * originalItemCount, the host adapter's own count, along with the position, and
 * UNKNOWN_RECOMMENDATION_ITEM_TYPE marks a row the injector cannot type.
 */
package com.jalmelia.libs.appy.article.recommendations

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

interface RecommendationsInjector {

	companion object {

		const val UNKNOWN_RECOMMENDATION_ITEM_TYPE = -56

		const val CONTENT_TYPE_ARTICLE = 20
		const val CONTENT_TYPE_VIDEO = 21
		const val CONTENT_TYPE_SLIDE = 22
	}

	val itemCount: Int

	fun getItemViewType(position: Int, originalItemCount: Int): Int

	fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

	fun onBindViewHolder(
		viewHolder: RecyclerView.ViewHolder,
		position: Int,
		originalItemCount: Int
	)

}
