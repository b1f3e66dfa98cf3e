/*
 * Renders a settings link whose item is an Intent. The label comes from one of the intent's string
 * extras, and a tap hands the same Intent to the base class's item click lambda.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener

class SettingsLinkHolder(view: View, recyclerEventListener: RecyclerEventListener?) : AbsHolder<Intent>(view, recyclerEventListener) {
    private val text:TextView = view.findViewById(R.id.text)

    override fun update(businessObject:Intent, isSelected:Boolean, payloads:List<Any>?) {
        // A missing extra gives null, which leaves the row's text empty.
        val name = businessObject.getStringExtra("businessObjectExtra")
        text.text = name
        // The listener is replaced on every bind, so a recycled row fires with its current Intent.
        itemView.setOnClickListener { itemClickLambda(businessObject) }
    }
}
