/*
 * Article image holder whose title is drawn as an uppercase event label with the event text color
 * and a padded background span. customUpdate lets the parent bind first, then rewrites the title
 * through applySpannableType. That method sets padding and shadow on the TextView before
 * applySpannableTransformations attaches the color spans.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.helper.DimensionHelper
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.appy.widget.BackgroundSpan
import com.jalmelia.libs.itineris.model.base.NimApiItem
import java.util.Locale

class ArticleEventHolder(view: View, ratio: Float, recyclerEventListener: RecyclerEventListener?) : ArticleImageHolder(view, ratio, recyclerEventListener), Loggable {

    override fun customUpdate(activity: Activity?, businessObject: NimApiItem) {
        super.customUpdate(activity, businessObject)
        businessObject.run {
            // Only a non-null title text and an existing title view get the event styling;
            // otherwise the parent's text stays.
            getInterpretedTitle()?.let { description ->
                title?.run {
                    this@ArticleEventHolder.applySpannableType(this, description)
                }
            }
        }
    }

    /**
     * Always requests the dark placeholder for this holder.
     */
    override fun shouldUseDarkPlaceHolder(): Boolean {
        return true
    }

    /**
     * Used to apply text transformations (background and uppercase)
     */
    private fun applySpannableType(textView: TextView, text: String) {
        var spannable: SpannableString = SpannableString(text.uppercase(Locale.getDefault()))
        val sidePadding = DimensionHelper.getPixelFromDp(textView.context, 7f)
        val topBottomPadding = DimensionHelper.getPixelFromDp(textView.context, DimensionHelper.getFloat(textView.context, R.dimen.article_event_vertical_padding))
        // A transparent shadow whose radius equals the side padding is set on every version except
        // Android 6.0 (API 23).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            textView.setShadowLayer(sidePadding.toFloat(), 0f, 0f, Color.TRANSPARENT)
        }

        textView.setPadding(sidePadding, topBottomPadding, sidePadding, topBottomPadding)
        // Spans cover indices 0 until the original text length, e.g. "Concert" spans 0..7 over
        // "CONCERT".
        spannable = applySpannableTransformations(textView.context, spannable, text.length, sidePadding)
        textView.setText(spannable)
    }

    private fun applySpannableTransformations(context: Context, text: SpannableString, textLength: Int, horizontalPadding: Int): SpannableString {
        val textColor = ContextCompat.getColor(context, R.color.event_title_text_color)
        val backgroundColor = ContextCompat.getColor(context, R.color.event_background_color)


        text.setSpan(ForegroundColorSpan(textColor), 0, textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // BackgroundSpan gets the background color and the side padding as horizontal padding,
        // with 0 as its third argument.
        text.setSpan(BackgroundSpan(backgroundColor, horizontalPadding, 0), 0, textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }
}
