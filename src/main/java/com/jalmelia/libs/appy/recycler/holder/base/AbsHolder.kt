/*
 * Generic RecyclerView holder base. It binds a business object of type T, forwards item clicks to
 * an optional listener, and gives subclasses helpers for the host context and activity. The config
 * provider is read from the application instance when each holder is constructed, so the
 * application must be set up first.
 */
package com.jalmelia.libs.appy.recycler.holder.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.application.AbsConfigProvider
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.appy.utils.Loggable

abstract class AbsHolder<in T>(view: View, protected val recyclerEventsListener: RecyclerEventListener?)
    : RecyclerView.ViewHolder(view), Loggable {

    //region Attributes
    /**
     * Payloads of the current bind, used for partial updates.
     */
    var payloads: List<Any>? = null

    protected val configProvider: AbsConfigProvider = AbsApplication.appInstance.configProvider
    //endregion Attributes

    //region Open functions
    open fun update(businessObject: T, isSelected: Boolean, payloads: List<Any>? = null) {}
    //endregion Open functions

    //region Methods
    open fun itemClickLambda(businessObject: T, extraBundle: Bundle? = null): Unit? =
            recyclerEventsListener?.onRecyclerItemClick(this, businessObject as Any, extraBundle)

    protected fun getContext() = itemView.context

    protected val context: Context
        /**
         * JvmName keeps this getter from clashing with getContext() on the JVM. Both return
         * itemView's context.
         */
        @JvmName("contextCompat") get() = getContext()

    protected val activity: Activity?
        @JvmName("activityCompat") get() = getActivity()

    protected fun getActivity(): Activity? {
        // Returns null when the context is not itself an Activity, for example a wrapper around
        // one.
        if (itemView.context is Activity) {
            return itemView.context as Activity
        }
        return null
    }

    fun shouldCancelBackgroundTasks(): Boolean {
        // A non-Activity context never asks for cancellation. An Activity context does once the
        // activity is destroyed or finishing.
        if (itemView.context is Activity) {
            val activity = itemView.context as Activity
            if (activity.isDestroyed || activity.isFinishing) {
                return true
            }
        }
        return false
    }
    //endregion Methods
}
