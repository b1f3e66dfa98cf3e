/*
 * Displays a read-only settings line. Each bind copies the String item into its single text view
 * and ignores the selection flag and payloads.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.view.View
import android.widget.TextView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener

class SettingsSimpleInfoHolder(view: View, recyclerEventListener: RecyclerEventListener?) : AbsHolder<String>(view, recyclerEventListener) {
    private val text:TextView = view.findViewById(R.id.text)

    override fun update(businessObject:String, isSelected:Boolean, payloads:List<Any>?) {
        text.text = businessObject
    }
}
