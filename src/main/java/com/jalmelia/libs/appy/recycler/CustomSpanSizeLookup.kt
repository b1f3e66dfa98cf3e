/*
 * Sizes grid cells as fractions of a 360-span row. RecyclerSizeProvider supplies the current width
 * and setItemTypes supplies the adapter's item types in position order. getSpanSize passes both to
 * WrapperTypesHelper.
 */
package com.jalmelia.libs.appy.recycler

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

class CustomSpanSizeLookup(
    private val context: Context,
    private val recyclerSizeProvider: RecyclerSizeProvider
) : GridLayoutManager.SpanSizeLookup() {

    object SpanSize {
        /**
         * 360 divides evenly by 2, 3 and 4, so HALF is 180, THIRD is 120 and QUARTER is 90, with
         * no remainder.
         */
        const val TOTAL_SPAN_COUNT = 360

        const val FULL = TOTAL_SPAN_COUNT
        const val HALF = TOTAL_SPAN_COUNT / 2
        const val THIRD = TOTAL_SPAN_COUNT / 3
        const val QUARTER = TOTAL_SPAN_COUNT / 4
    }

    interface RecyclerSizeProvider {
        /**
         * Defaults to null, which makes getSpanSize return FULL for every position.
         */
        fun getRecyclerViewWidth(): Int? = null
    }

    private var itemTypes: List<Int>? = null

    fun setItemTypes(itemTypes: List<Int>) {
        this.itemTypes = itemTypes
    }

    override fun getSpanSize(position: Int): Int {
        val span = SpanSize.FULL

        val recyclerWidth = recyclerSizeProvider.getRecyclerViewWidth()
        val itemTypes = itemTypes
        // Without types, a positive width, or a type for this position, the item spans the whole
        // row.
        if (itemTypes == null || recyclerWidth == null || recyclerWidth <= 0 || position >= itemTypes.size) {
            return span
        }

        val itemType = itemTypes[position]
        return WrapperTypesHelper.getSpanSizeFromType(
            itemType, position, context, itemTypes, recyclerWidth
        )
    }

}
