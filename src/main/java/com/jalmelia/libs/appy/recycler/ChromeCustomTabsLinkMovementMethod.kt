/*
 * Routes link taps in a TextView to UrlHelper.openUrlInCustomTabs instead of the default link
 * handling. On a finger lift it maps the touch point to a text offset, and if the first clickable
 * span there is a URLSpan it opens that URL and consumes the event. Every other case falls through
 * to LinkMovementMethod.
 */
package com.jalmelia.libs.appy.recycler

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.MotionEvent
import android.widget.TextView

import com.jalmelia.libs.appy.helper.UrlHelper
import com.jalmelia.libs.appy.utils.Loggable

object ChromeCustomTabsLinkMovementMethod: LinkMovementMethod(), Loggable {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action

        if (action == MotionEvent.ACTION_UP) {
            var x = event.x
            var y = event.y

            // Touch coordinates are relative to the view, so padding is removed and scroll added
            // to reach the text layout's coordinate space that getLineForVertical and
            // getOffsetForHorizontal expect.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            try {
                val layout = widget.layout
                val line = layout.getLineForVertical(y.toInt())
                val off = layout.getOffsetForHorizontal(line, x)
                val links = buffer.getSpans(off, off, ClickableSpan::class.java)

                if (links.isNotEmpty()) {
                    val link = links[0]
                    // A ClickableSpan that is not a URLSpan is not handled here and reaches the
                    // superclass below.
                    if (link is URLSpan) {
                        UrlHelper.openUrlInCustomTabs(widget.context, link.url)
                        return true
                    }
                }
            } catch (e: Exception) {
                // Any failure, including a TextView with no layout yet, is logged and the event
                // still goes to the superclass.
                Log.e(logTag(), "Cannot process TextView link click", e)
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }

}
