/*
 * Binds an article item to a recycler row: section and title text, an optional video duration
 * badge, an optional relative publication time and a click listener. update calls the overridable
 * customUpdate, then rebinds the click to itemClickLambda for the current item. Each sub-view is
 * looked up once and may be absent from the layout. The duration and time blocks show only when
 * configProvider enables them and the container's tag does not mark it gone.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.helper.DateHelper
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.itineris.model.base.NimApiItem
import java.util.Date
import java.util.concurrent.TimeUnit

open class ArticleHolder(view: View, recyclerEventListener: RecyclerEventListener?) : AbsHolder<NimApiItem>(view, recyclerEventListener) {

    protected val category: TextView? = view.findViewById(R.id.category)
    protected val title: TextView? = view.findViewById(R.id.title)
    protected val time: TextView? = view.findViewById(R.id.time)
    protected val watch: View? = view.findViewById(R.id.watch)
    private val timeContainer: View? = view.findViewById(R.id.timeContainerIncluded)
    private var elementVideoDuration: TextView? = view.findViewById(R.id.elementVideoDuration)
    private val elementVideoDurationContainer: View? = view.findViewById(R.id.videoDurationIncluded)

    override fun update(businessObject: NimApiItem, isSelected: Boolean, payloads: List<Any>?) {
        customUpdate(activity, businessObject)

        // The listener is replaced on every bind so a recycled row reports the item it currently
        // shows.
        itemView.setOnClickListener { _: View -> itemClickLambda(businessObject, null) }
    }

    protected open fun customUpdate(activity: Activity?, businessObject: NimApiItem) {
        category?.text = businessObject.getSection()
        title?.text = businessObject.getInterpretedTitle()

        elementVideoDurationContainer?.let { view ->
            if (configProvider.isArticleDurationVisible(view.context)) {
                businessObject.run {
                    this@ArticleHolder.applyVideoDurationContainerChanges(view, this)
                }
            } else {
                view.visibility = View.GONE
            }
        }

        timeContainer?.let { view ->
            if (configProvider.isArticlePublicationDateVisible(view.context)) {
                businessObject.run {
                    this@ArticleHolder.applyTimeContainerChanges(view, this)
                }
            } else {
                view.visibility = View.GONE
            }
        }
    }

    private fun applyVideoDurationContainerChanges(container: View, businessObject: NimApiItem) {
        // A container whose tag equals the item_visibility_gone string is always hidden; a null
        // tag counts as visible.
        val shouldVisible = container.tag?.toString() != container.context.getString(R.string.item_visibility_gone)
        container.visibility = if (shouldVisible) View.VISIBLE else View.GONE
        if (shouldVisible) {
            elementVideoDuration?.let { view ->
                if (businessObject.getVideoDuration() != 0L) {
                    view.text = DateHelper.getFormattedDurationMs(businessObject.getVideoDuration())
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                    container.visibility = View.GONE
                }
            }
        }
    }

    private fun applyTimeContainerChanges(container: View, businessObject: NimApiItem) {
        val shouldVisible = container.tag?.toString() != container.context.getString(R.string.item_visibility_gone)
        container.visibility = if (shouldVisible) View.VISIBLE else View.GONE
        if (shouldVisible) {
            if (time != null && watch != null) {
                // getDate is multiplied by 1000, treating it as seconds, and the difference is
                // split into whole days, then leftover hours, then leftover minutes.
                val diff = Date().time - businessObject.getDate() * 1000
                val days = TimeUnit.MILLISECONDS.toDays(diff)
                val daysInMilli = diff - TimeUnit.DAYS.toMillis(days)
                val hours = TimeUnit.MILLISECONDS.toHours(daysInMilli)
                val hoursInMilli = daysInMilli - TimeUnit.HOURS.toMillis(hours)
                val minutes = TimeUnit.MILLISECONDS.toMinutes(hoursInMilli)
                time.visibility = View.VISIBLE
                watch.visibility = View.VISIBLE
                // Only ages under 3 hours are shown. 20 minutes gives days 0, hours 0, minutes 20
                // and the minute string; 90 minutes gives hours 1 and the one-hour string; 150
                // minutes gives the two-hour string. A date 10 minutes in the future gives minutes
                // -10, since TimeUnit truncates toward zero, and hides both views.
                if (minutes >= 0 && days <= 0 && hours < 3) {

                    if (hours < 1) {
                        time.text = container.context.getString(R.string.article_time_minute, minutes)
                    } else {
                        if (hours < 2) {
                            time.setText(R.string.article_time_one_hour)
                        } else {
                            time.setText(R.string.article_time_two_hour)
                        }
                    }
                } else {
                    time.visibility = View.GONE
                    watch.visibility = View.GONE

                }
            }
        }
    }
}
