/*
 * Binds a settings row with a name, description and image for a String item. It does this by
 * handing the whole holder, with the item and selection flag, to the app-wide config provider,
 * which fills the views.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener

class SettingsApplicationHolder(view: View, recyclerEventListener: RecyclerEventListener?) : AbsHolder<String>(view, recyclerEventListener) {
    /**
     * These views are public so that the config provider can write to them from outside this
     * holder.
     */
    val name:TextView = view.findViewById(R.id.name)
    val description:TextView = view.findViewById(R.id.description)
    val image:ImageView = view.findViewById(R.id.image)

    override fun update(businessObject:String, isSelected:Boolean, payloads:List<Any>?) {
        AbsApplication.getAppInstance().configProvider.updateApplicationHolder(this, businessObject, isSelected)
    }
}
