/*
 * Sets the spacing around one RecyclerView item by writing into outRect. The values are pixel
 * sizes read through DimensionHelper. Each wrapper type id selects a helper. Fields a helper does
 * not write keep the value outRect already had, and ids with no branch leave outRect untouched.
 * Grid-like types first work out a column count from ScreenTypeHelper and then split one spacing
 * value between neighbouring cells by column position.
 */
package com.jalmelia.libs.appy.recycler

import android.graphics.Rect
import android.view.View

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.helper.DimensionHelper
import com.jalmelia.libs.appy.helper.ScreenTypeHelper
import com.jalmelia.libs.appy.utils.Loggable

object ItemOffsetsCustomizer : Loggable {

    private const val FOUR_COLUMNS = 4
    private const val THREE_COLUMNS = 3
    private const val TWO_COLUMNS = 2
    private const val ONE_COLUMN = 1

    fun applyOffsets(outRect: Rect, wrapperType: Int, view: View, position: Int) {
        // Offsets depend on the wrapper type id and, for grid cells, on the column count
        when (wrapperType) {
            12, 18, 111 -> {
                addBottomDefaultDivider(outRect, view)
            }
            31 -> {
                addTopAndBottomDefaultDivider(outRect, view)
            }
            42 -> {
                addTitleTopBigDivider(outRect, view)
            }
            54 -> {
                addPageHeaderPadding(outRect, view)
            }
            23 -> {
                addLiveAudioDivider(outRect, view)
            }
            62 -> {
                val context = view.context
                // Two columns only on a non-phone in landscape. Phones and portrait tablets get
                // one column.
                val columnNumber = if (!ScreenTypeHelper.isSmartPhone(context)
                    && ScreenTypeHelper.isLandscape(context)) TWO_COLUMNS else ONE_COLUMN
                addPaddingFromColumnNumber(outRect, view, position, columnNumber)
            }
            14, 15, 16 -> {
                addNewsFeedPadding(outRect, view)
            }
            27, 29 -> {
                addPodcastCellsDivider(outRect, view, position)
            }
            30 -> {
                val context = view.context
                // Phones get two columns, and other devices get four in landscape or three in
                // portrait.
                val columnNumber = if (ScreenTypeHelper.isSmartPhone(context)) {
                    TWO_COLUMNS
                } else {
                    if (ScreenTypeHelper.isLandscape(context)) FOUR_COLUMNS else THREE_COLUMNS
                }
                addPaddingFromColumnNumber(outRect, view, position, columnNumber)
            }
            32 -> {
                val context = view.context
                val columnNumber = if (ScreenTypeHelper.isSmartPhone(context)) TWO_COLUMNS else THREE_COLUMNS
                addPaddingFromColumnNumber(outRect, view, position, columnNumber)
            }
        }
    }

    private fun addPodcastCellsDivider(outRect: Rect, view: View, index: Int) {
        val horizontalDefaultDivider = DimensionHelper.getDimensionPixelSize(
            view.context, R.dimen.podcast_cells_left_right_divider
        )
        val verticalDefaultDivider = DimensionHelper.getDimensionPixelSize(
            view.context, R.dimen.podcast_cells_bottom_divider
        )
        outRect.left = horizontalDefaultDivider
        outRect.right = horizontalDefaultDivider
        outRect.bottom = verticalDefaultDivider
        // Only the item at position 0 gets top spacing. Later items rely on the bottom spacing of
        // the item above.
        if (index == 0) outRect.top = verticalDefaultDivider
    }

    private fun addTopAndBottomDefaultDivider(outRect: Rect, view: View) {
        val verticalDefaultDivider = DimensionHelper.getDimensionPixelSize(
            view.context, R.dimen.article_default_divider_height
        )
        outRect.top = verticalDefaultDivider
        outRect.bottom = verticalDefaultDivider
    }

    private fun addBottomDefaultDivider(outRect: Rect, view: View) {
        val dividerHeight = DimensionHelper.getDimensionPixelSize(
            view.context, R.dimen.article_default_divider_height
        )
        outRect.bottom = dividerHeight
    }

    private fun addLiveAudioDivider(outRect: Rect, view: View) {
        val dividerHeight = DimensionHelper.getDimensionPixelSize(
            view.context, R.dimen.live_player_divider_height
        )
        outRect.bottom = dividerHeight
    }

    private fun addTitleTopBigDivider(outRect: Rect, view: View) {
        val topDivider = DimensionHelper.getDimensionPixelSize(
            view.context, R.dimen.article_big_divider_height
        )
        outRect.top = topDivider
    }

    private fun addPageHeaderPadding(outRect: Rect, view: View) {
        val defaultDivider = DimensionHelper.getDimensionPixelSize(
            view.context, R.dimen.item_default_spacing
        )
        val bottomDivider = DimensionHelper.getDimensionPixelSize(
            view.context, R.dimen.page_header_padding_bottom
        )
        outRect.left = defaultDivider
        outRect.top = defaultDivider
        outRect.bottom = bottomDivider
    }

    private fun addNewsFeedPadding(outRect: Rect, view: View) {
        val defaultDivider = DimensionHelper.getDimensionPixelSize(
            view.context, R.dimen.item_default_spacing
        )
        outRect.left = defaultDivider
        outRect.right = defaultDivider
        outRect.bottom = defaultDivider
    }

    /**
     * The column is taken as index modulo columnNb. The first row gets full top spacing and later
     * rows get half, because the row above already adds half at its bottom.
     */
    private fun addPaddingFromColumnNumber(outRect: Rect, view: View, index: Int, columnNb: Int) {
        val totalDefaultDivider = DimensionHelper.getDimensionPixelSize(
            view.context, R.dimen.item_default_spacing
        )
        val leftDivider: Int
        val rightDivider: Int
        val topDivider: Int
        // In a single column every item gets full side spacing. Only the first item gets full top
        // spacing, and the rest get half.
        if (columnNb == ONE_COLUMN) {
            if (index > 0) {
                leftDivider = totalDefaultDivider
                rightDivider = totalDefaultDivider
                topDivider = (totalDefaultDivider / 2).toInt()
            } else {
                leftDivider = totalDefaultDivider
                rightDivider = totalDefaultDivider
                topDivider = totalDefaultDivider
            }
        } else {
            // Indices 0 to columnNb - 1 form the first row. With three columns, index 2 gets full
            // top spacing and index 3 gets half.
            topDivider = if (index > (columnNb - 1)) {
                (totalDefaultDivider / 2).toInt()
            } else {
                totalDefaultDivider
            }
            // Outer columns get full spacing on the outer edge and spacing / columnNb on the inner
            // edge. With spacing 12 and three columns, column 0 gets left 12 and right 4, and
            // column 2 gets left 4 and right 12.
            val itemColumnIndex = index % columnNb
            if (itemColumnIndex == 0) {
                leftDivider = totalDefaultDivider
                rightDivider = totalDefaultDivider / columnNb
            } else if (itemColumnIndex == (columnNb - 1)) {
                leftDivider = totalDefaultDivider / columnNb
                rightDivider = totalDefaultDivider
            } else {
                // Middle columns get spacing × (columnNb + 1) / columnNb / 2 on both sides. With
                // 12 and three columns that is 12 × 4/3 / 2 = 8, so every column totals 16 of
                // horizontal spacing.
                leftDivider = (totalDefaultDivider * (((columnNb + 1.0) / columnNb) / 2.0)).toInt()
                rightDivider = leftDivider
            }
        }
        // Half the spacing at the bottom of every cell, so two stacked rows are separated by the
        // full value, for example 6 + 6 = 12.
        val verticalDivider = (totalDefaultDivider / 2).toInt()
        outRect.left = leftDivider
        outRect.top = topDivider
        outRect.right = rightDivider
        outRect.bottom = verticalDivider
    }

}
