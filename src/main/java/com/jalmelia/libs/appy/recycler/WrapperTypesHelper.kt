/*
 * Decides how many of the 360 grid spans each wrapper type takes, given the device type,
 * orientation, neighbouring items and recycler width. CustomSpanSizeLookup calls
 * getSpanSizeFromType for each position. areItemsShownAsList runs the same computation over a
 * whole wrapper list. Width-driven types go through getSpanSizeFromScreenWidth, which turns pixels
 * into dp and then into a column count.
 */
package com.jalmelia.libs.appy.recycler

import android.content.Context

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.helper.DimensionHelper
import com.jalmelia.libs.appy.helper.ScreenTypeHelper
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.appy.utils.Loggable

object WrapperTypesHelper : Loggable {

    /**
     * Should we display the wrapper items as a list?
     */
    fun areItemsShownAsList(context: Context, wrappers: List<AbsWrapper<*>>, recyclerWidth: Int): Boolean {
        // Returns true as soon as one item would fill a row. An empty list returns false.
        val itemTypes = getItemTypesFromWrappers(wrappers)
        itemTypes.forEachIndexed { index, itemType ->
            val isItemFull = getSpanSizeFromType(
                itemType, index, context, itemTypes, recyclerWidth
            ) == CustomSpanSizeLookup.SpanSize.FULL
            if (isItemFull) return true
        }
        return false
    }

    /**
     * Keeps wrapper order, so index i matches adapter position i as getSpanSizeFromType expects.
     */
    fun getItemTypesFromWrappers(wrappers: List<AbsWrapper<*>>): List<Int> {
        return mutableListOf<Int>().apply {
            wrappers.forEach { wrapper ->
                add(wrapper.type)
            }
        }
    }

    /**
     * Types with no branch, and any case not chosen below, fill the whole row. itemsTypes is only
     * read at position ± 1, for slideshows.
     */
    fun getSpanSizeFromType(
        itemType: Int,
        position: Int,
        context: Context,
        itemsTypes: List<Int>,
        recyclerWidth: Int
    ): Int {
        return when (itemType) {
            AbsWrapper.WrapperType.PODCAST_PROGRAM -> {
                if (ScreenTypeHelper.isSmartPhone(context)) {
                    CustomSpanSizeLookup.SpanSize.HALF
                } else if (ScreenTypeHelper.isLandscape(context)) {
                    CustomSpanSizeLookup.SpanSize.QUARTER
                } else {
                    CustomSpanSizeLookup.SpanSize.THIRD
                }
            }
            AbsWrapper.WrapperType.REPLAY -> {
                if (ScreenTypeHelper.isSmartPhone(context)) {
                    CustomSpanSizeLookup.SpanSize.HALF
                } else {
                    CustomSpanSizeLookup.SpanSize.THIRD
                }
            }
            AbsWrapper.WrapperType.SLIDESHOW -> {
                // The bounds checks make the first and last items count as having no slideshow
                // neighbour on that side.
                val isPrecededBySlideshow = if (position - 1 >= 0) itemsTypes[position - 1] == AbsWrapper.WrapperType.SLIDESHOW else false
                val isFollowedBySlideshow = if (position + 1 < itemsTypes.size) itemsTypes[position + 1] == AbsWrapper.WrapperType.SLIDESHOW else false
                // On a tablet a slideshow next to another slideshow takes half a row. For types
                // [SLIDESHOW, SLIDESHOW, other], positions 0 and 1 get 180 each. A lone slideshow,
                // or any slideshow on a phone, gets 360.
                if (ScreenTypeHelper.isSmartPhone(context) || isPrecededBySlideshow.not() && isFollowedBySlideshow.not()) {
                    CustomSpanSizeLookup.SpanSize.FULL
                } else {
                    CustomSpanSizeLookup.SpanSize.HALF
                }
            }
            // Each grid display type reads its own optimal column width in dp from an integer
            // resource.
            AbsWrapper.WrapperType.ARTICLE_BIGIMAGE_GRID_DISPLAY -> {
                getSpanSizeFromScreenWidth(
                    context,
                    recyclerWidth,
                    DimensionHelper.getIntegerDimension(context, R.integer.article_big_image_optimal_width_dp)
                )
            }
            AbsWrapper.WrapperType.POLL_GRID_DISPLAY -> {
                getSpanSizeFromScreenWidth(
                    context,
                    recyclerWidth,
                    DimensionHelper.getIntegerDimension(context, R.integer.article_poll_optimal_width_dp)
                )
            }
            AbsWrapper.WrapperType.IN_FEED_BIG_IMAGE_GRID_DISPLAY -> {
                getSpanSizeFromScreenWidth(
                    context,
                    recyclerWidth,
                    DimensionHelper.getIntegerDimension(context, R.integer.in_feed_big_image_optimal_width_dp)
                )
            }
            AbsWrapper.WrapperType.SLIDESHOW_GRID_DISPLAY -> {
                if (!ScreenTypeHelper.isSmartPhone(context) && ScreenTypeHelper.isLandscape(context)) {
                    CustomSpanSizeLookup.SpanSize.HALF
                } else {
                    CustomSpanSizeLookup.SpanSize.FULL
                }
            }
            else -> CustomSpanSizeLookup.SpanSize.FULL
        }
    }

    /**
     * Return span size from the [context] and the available [recyclerWidth]:
     * the total span count divided by the number of columns of [optimalWidthForAColumn] dp
     * that fit in the recycler, seven columns being reduced to six.
     */
    private fun getSpanSizeFromScreenWidth(
        context: Context,
        recyclerWidth: Int,
        optimalWidthForAColumn: Int
    ): Int {
        val displayMetrics = context.resources.displayMetrics
        val totalSpanCount = CustomSpanSizeLookup.SpanSize.TOTAL_SPAN_COUNT
        return if (recyclerWidth <= 0 || optimalWidthForAColumn <= 0 || displayMetrics.density <= 0) {
            totalSpanCount
        } else {
            // Pixels divided by density give dp. For 1080 px at density 3 and an optimal width of
            // 100 dp, that is 360 / 100 = 3 columns and a span of 120.
            var columns = (recyclerWidth / displayMetrics.density).toInt() / optimalWidthForAColumn
            // 360 is not divisible by 7, so seven columns of 51 would leave 3 spans over. Six
            // columns of 60 fill a row exactly.
            if (columns == 7) {
                columns--
            }
            // A recycler narrower than one optimal column gives 0 columns, which is raised to 1 so
            // the item takes all 360 spans.
            totalSpanCount / columns.coerceAtLeast(1)
        }
    }

}
