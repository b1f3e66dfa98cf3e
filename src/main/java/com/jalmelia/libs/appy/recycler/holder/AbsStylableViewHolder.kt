/*
 * Base ViewHolder that records the cell type, page type and zoom ratio from each applyStyle call;
 * -1 marks that nothing was applied yet, and @CallSuper requires overrides to call this
 * implementation.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.content.Context
import android.view.View
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView

abstract class AbsStylableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var cellType = -1
    private var pageType = -1
    private var zoomRatio = -1.0F

    @CallSuper
    open fun applyStyle(context: Context, cellType: Int, pageType: Int, zoomRatio: Float) {
        if (this.cellType != cellType) this.cellType = cellType
        if (this.pageType != pageType) this.pageType = pageType
        if (this.zoomRatio != zoomRatio) this.zoomRatio = zoomRatio
    }
}
