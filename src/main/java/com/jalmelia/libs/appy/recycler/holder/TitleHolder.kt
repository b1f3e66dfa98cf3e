/*
 * Binds a section title row. When a context is available, it paints the row background, uppercases
 * the String item in the default locale, sets the text colour, and picks one of two text sizes by
 * the constructor flag.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener

import java.util.Locale

class TitleHolder(view: View, recyclerEventListener: RecyclerEventListener?, private val mIsSmallTitle: Boolean) : AbsHolder<String>(view, recyclerEventListener) {

    /**
     * This is nullable, so a layout without R.id.title still binds, with only the background set.
     */
    private val title: TextView? = view.findViewById(R.id.title)

    override fun update(businessObject: String, isSelected: Boolean, payloads: List<Any>?) {
        context?.let { mContext ->

            itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.item_title_background))

            title?.let {
                it.text = businessObject.uppercase(Locale.getDefault())
                it.setTextColor(ContextCompat.getColor(mContext, R.color.item_title))
                // getDimension returns pixels, which is why the size is applied with
                // COMPLEX_UNIT_PX rather than sp.
                val size :Float = if(mIsSmallTitle) mContext.resources.getDimension(R.dimen.item_small_title_size)
                else mContext.resources.getDimension(R.dimen.item_title_size)
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            }

        }
    }

}
