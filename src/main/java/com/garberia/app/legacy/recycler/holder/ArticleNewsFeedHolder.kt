/*
 * Binds an article to a news-feed row whose look depends on newsFeedType. Types 1 and 2 hide the
 * article image, and type 2 also switches to alert colors, an alert background and the alert
 * badge. Every other type shows the image when it has a URL. customUpdate runs the base binding
 * first, then restyles the row, fills the catcher and time text, and sets up or hides the share
 * icon. Views are looked up once in the init block and reused on every bind.
 */
package com.garberia.app.legacy.recycler.holder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.garberia.R
import com.garberia.app.legacy.feature.FeatureDecisions
import com.garberia.app.legacy.helper.DateHelper
import com.garberia.app.legacy.helper.ShareHelper
import com.garberia.app.legacy.recycler.listener.RecyclerEventListener
import com.garberia.domain.page.entity.Item
import com.garberia.domain.remoteconf.entity.NimApiItem
import java.util.Date

class ArticleNewsFeedHolder(
    view: View,
    ratio: Float,
    private val newsFeedType: Int,
    recyclerEventListener: RecyclerEventListener?
) : ArticleImageHolder(view, ratio, recyclerEventListener) {
    private val catcher: TextView
    private val contentContainer: View
    private val alertTextImageView: ImageView
    private val iconShare: View

    override fun customUpdate(activity: Activity?, businessObject: NimApiItem) {
        super.customUpdate(activity, businessObject)
        // Both colors are resolved up front because each branch below applies one of them to the
        // watch icon and the time text.
        val normalColor =
            ContextCompat.getColor(activity!!, R.color.article_news_feed_normal_color)
        val alertColor =
            ContextCompat.getColor(activity, R.color.article_news_feed_alert_color)
        // Types 1 and 2 never show the article image
        if (newsFeedType == 1 || newsFeedType == 2) {
            if (image != null) {
                image!!.setVisibility(View.GONE)
            }
            if (mediaIcon != null) {
                mediaIcon!!.setVisibility(View.GONE)
            }
        } else {
            // This only ever makes the image visible; a null or empty URL leaves its current
            // visibility unchanged.
            if (image != null) {
                val imageUrl = getImageUrl(businessObject)
                val isUrlNullOrEmpty =
                    imageUrl == null || imageUrl.isEmpty()
                if (!isUrlNullOrEmpty) {
                    image!!.setVisibility(View.VISIBLE)
                }
            }
        }
        // Type 2 is the alert style
        if (newsFeedType == 2) {
            if (watch is ImageView) {
                (watch as ImageView).setColorFilter(alertColor)
            }
            if (time != null) {
                time!!.setTextColor(alertColor)
            }
            // Background, colors and badge are set in both branches, so a recycled row that was
            // type 2 does not keep alert styling when it is rebound as another type.
            contentContainer.background = ContextCompat.getDrawable(
                activity,
                R.drawable.article_news_feed_alert_content_container_bg
            )
            alertTextImageView.visibility = View.VISIBLE
        } else {
            if (watch is ImageView) {
                (watch as ImageView).setColorFilter(normalColor)
            }
            if (time != null) {
                time!!.setTextColor(normalColor)
            }
            contentContainer.background =
                ContextCompat.getDrawable(activity, R.drawable.article_news_feed_content_container_bg)
            alertTextImageView.visibility = View.GONE
        }
        catcher.text = businessObject.catcher
        // editDate_2 is multiplied by 1000 into milliseconds, the unit that Date and
        // System.currentTimeMillis use; for example 1,000 becomes 1,000,000 ms.
        setupTimeView(businessObject.editDate_2 * 1000L)
        if (FeatureDecisions.isSharingEnabled()) {
            // The listener is reassigned on every bind, so it uses the current item; clicks on
            // objects that are not an Item do nothing.
            iconShare.setOnClickListener { v: View ->
                if (businessObject is Item) {
                    val context = v.context
                    val title = context.getString(R.string.share_article_title)
                    val item = businessObject as Item
                    val twitterContent = context.getString(
                        R.string.share_article_twitter_content,
                        item.title,
                        item.longUrl
                    )
                    val emailSubject =
                        context.getString(R.string.share_article_email_subject, context.getString(R.string.app_name), item.title)
                    val emailBody = context.getString(
                        R.string.share_article_email_content,
                        if (item.chapo == null) "" else item.chapo,
                        item.longUrl
                    )
                    ShareHelper.startShareIntentChooser(
                        context,
                        title,
                        twitterContent,
                        emailSubject,
                        emailBody,
                        item.longUrl
                    )
                }
            }
        } else {
            iconShare.visibility = View.INVISIBLE
        }
    }

    /**
     * Hides the image and the media icon together, the same way types 1 and 2 hide them in
     * customUpdate.
     */
    override fun handleInvalidImageUrl() {
        if (image != null) {
            image!!.visibility = View.GONE
        }
        if (mediaIcon != null) {
            mediaIcon!!.visibility = View.GONE
        }
    }

    /**
     * Example: an article 25 hours old is 90,000,000 ms old, which is above 86,400,000, so the
     * date format is used. At 2 hours old, or exactly one day old, the hour format is used. A
     * future time gives a negative age and also uses the hour format.
     */
    private fun setupTimeView(articleTime: Long) {
        val date = Date(articleTime)
        val currentTimeMillis = System.currentTimeMillis()
        val timePassedSinceArticlePublication = currentTimeMillis - articleTime
        val isDateMoreThanOneDay =
            timePassedSinceArticlePublication > MILLISECONDS_PER_DAY
        val textTime =
            if (isDateMoreThanOneDay) DateHelper.getFormattedDateText(date) else DateHelper.getFormattedHourText(
                date
            )
        if (time != null) {
            time!!.text = textTime
        }
    }

    companion object {
        /**
         * 24 hours × 3,600,000 ms.
         */
        private const val MILLISECONDS_PER_DAY = 86400000L
    }

    init {
        catcher = view.findViewById(R.id.catcher)
        contentContainer = view.findViewById(R.id.contentContainer)
        alertTextImageView = view.findViewById(R.id.alert_text_image_view)
        iconShare = view.findViewById(R.id.ic_share)
    }
}
