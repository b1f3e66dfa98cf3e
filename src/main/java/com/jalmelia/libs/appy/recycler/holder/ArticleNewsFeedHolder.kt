/*
 * Binds a news-feed article row whose look depends on newsFeedType. Types 1 and 2 drop the image,
 * and type 2 switches to alert colors and background. Every type gets a catcher, a relative time
 * and a share button. The parent binding runs first, and this class then overrides the visibility
 * and colors that binding set.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.helper.DateHelper
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.itineris.model.base.NimApiItem
import com.jalmelia.libs.itineris.model.page.Item
import com.jalmelia.libs.appy.helper.ShareHelper

import java.util.Date

class ArticleNewsFeedHolder(view: View, ratio: Float, private val newsFeedType: Int,
                            recyclerEventListener: RecyclerEventListener?) : ArticleImageHolder(view, ratio, recyclerEventListener) {

    private val catcher: TextView = view.findViewById(R.id.catcher)
    private val contentContainer: View = view.findViewById(R.id.contentContainer)
    private val alertTextImageView: ImageView = view.findViewById(R.id.alert_text_image_view)
    private val iconShare: View = view.findViewById(R.id.ic_share)

    override fun customUpdate(activity: Activity?, businessObject: NimApiItem) {
        super.customUpdate(activity, businessObject)

        // The activity is required; the !! throws when it is null.
        activity!!

        val colorNormal = ContextCompat.getColor(activity, R.color.article_news_feed_normal_color)
        val colorAlert = ContextCompat.getColor(activity, R.color.article_news_feed_alert_color)

        // News feed types 1 and 2 are shown without image
        if (newsFeedType == 1 || newsFeedType == 2) {
            // This runs after the parent bind, so hiding here overrides the media badge visibility
            // set there. The else branch leaves that badge as the parent left it.
            image?.visibility = View.GONE
            mediaImage?.visibility = View.GONE
        } else {
            image?.visibility = View.VISIBLE
        }
        // News feed type 2 is the alert style
        if (newsFeedType == 2) {
            (watch as? ImageView)?.setColorFilter(colorAlert)
            time?.setTextColor(colorAlert)
            contentContainer.background = ContextCompat.getDrawable(activity, R.drawable.article_news_feed_alert_content_container_bg)
            alertTextImageView.visibility = View.VISIBLE
        } else {
            (watch as? ImageView)?.setColorFilter(colorNormal)
            time?.setTextColor(colorNormal)
            contentContainer.background = ContextCompat.getDrawable(activity, R.drawable.article_news_feed_content_container_bg)
            alertTextImageView.visibility = View.GONE
        }

        catcher.text = businessObject.getCatcher()
        // editDate is multiplied by 1000 so that setupTimeView can compare it against
        // System.currentTimeMillis.
        setupTimeView(businessObject.editDate * 1000)

        // The listener is set again on each bind, so it acts on the item currently bound. For a
        // non-Item object the click does nothing.
        iconShare.setOnClickListener {
            if(businessObject is Item) {
                val context = it.context
                val shareTitle = context.getString(R.string.share_article_title)
                val subject = context.getString(R.string.share_article_subject, context.getString(R.string.app_name))
                val message = context.getString(R.string.share_article_message, businessObject.title, context.getString(R.string.app_name), businessObject.longUrl)
                ShareHelper.startShareTextIntentChooser(context, shareTitle, subject, message)
            }

        }
    }

    private fun setupTimeView(timestamp: Long) {
        time?.text = Date(timestamp)
                .run {
                    // An item older than a day shows a date, otherwise an hour. For example, 25
                    // hours ago is 90,000,000 ms, which is above 86,400,000, so the date text is
                    // used.
                    val text = if (System.currentTimeMillis() - timestamp > MILLISECONDS_PER_DAY) {
                        DateHelper.getFormattedDateText(this)
                    } else {
                        DateHelper.getFormattedHourText(this)
                    }
                    text
                }
    }

    companion object {
        /**
         * This equals 86,400,000.
         */
        private const val MILLISECONDS_PER_DAY: Long = 24 * 60 * 60 * 1000
    }
}
