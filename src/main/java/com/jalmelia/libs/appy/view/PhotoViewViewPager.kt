/*
 * ViewPager whose touch handling catches IllegalArgumentException from the base class, logs it
 * under the Loggable tag, and reports the event as unhandled.
 */
package com.jalmelia.libs.appy.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.jalmelia.libs.appy.utils.Loggable

class PhotoViewViewPager : ViewPager, Loggable {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Returning false on the exception tells touch dispatch this pager did not consume the event.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            Log.e(logTag(), "error ", e)
            false
        }
    }

    /**
     * False here lets the event continue to children instead of being intercepted.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            Log.e(logTag(), "error ", e)
            false
        }
    }
}
