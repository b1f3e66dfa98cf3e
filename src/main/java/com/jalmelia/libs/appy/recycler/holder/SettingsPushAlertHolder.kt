/*
 * Shows a push opt-in row. The String item labels the row, and the switch shows the value
 * PushOptinHelper reads for the host activity. Toggling the switch writes the new value back
 * through the same helper.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.helper.PushOptinHelper
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener

class SettingsPushAlertHolder(view: View, recyclerEventListener: RecyclerEventListener?) : AbsHolder<String>(view, recyclerEventListener) {
    private val text:TextView = view.findViewById(R.id.text)
    private val subscribe:SwitchCompat = view.findViewById(R.id.subscribe)

    override fun update(businessObject:String, isSelected:Boolean, payloads:List<Any>?) {
        // The property is copied into a local so the null check smart-casts it and the listener
        // captures that exact activity.
        val activity = activity
        // With no activity, nothing is bound, so a recycled view keeps its previous label, state
        // and listener.
        if (activity != null) {
            text.text = businessObject
            subscribe.isChecked = PushOptinHelper.getOptInValue(activity)
            subscribe.setOnCheckedChangeListener { buttonView, isChecked -> PushOptinHelper.setOptInValue(activity, isChecked) }
        }
    }
}
