/*
 * Shows a settings section header by copying the String item into its single text view on each
 * bind, with no click handling.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.view.View
import android.widget.TextView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener

class SettingsHeaderHolder(view: View, recyclerEventListener: RecyclerEventListener?) : AbsHolder<String>(view, recyclerEventListener) {
    /**
     * The cast fails when the holder is built if the layout has no TextView with this id.
     */
    private val text:TextView = view.findViewById<View>(R.id.text) as TextView

    override fun update(businessObject:String, isSelected:Boolean, payloads:List<Any>?) {
        text.text = businessObject
    }
}
