/*
 * Picks a text size and a line limit for a TextView from the length of its text, shrinking the
 * font in steps as the text grows. A timed demo walks one view through every size band.
 */
package com.jalmelia.libs.appy.helper

import android.widget.TextView

object TextViewHelper {
    fun autoSizeTextView(text: String, textView: TextView, textViewBaseSizeInSp: Float) {
        // Thresholds are tested from longest to shortest and the first match wins; a 45-character
        // text fails the 60 and 50 checks and matches 40, giving base minus 8 and two lines.
        when {
            text.length >= 60 -> {
                // The textSize setter reads the value as sp, so the base must exceed 12 for this
                // band to stay positive.
                textView.textSize = textViewBaseSizeInSp - 12F
                textView.maxLines = 2
            }
            text.length >= 50 -> {
                textView.textSize = textViewBaseSizeInSp - 10F
                textView.maxLines = 2
            }
            text.length >= 40 -> {
                textView.textSize = textViewBaseSizeInSp - 8F
                textView.maxLines = 2
            }
            text.length >= 30 -> {
                textView.textSize = textViewBaseSizeInSp - 6F
                textView.maxLines = 1
            }
            text.length >= 20 -> {
                textView.textSize = textViewBaseSizeInSp - 4F
                textView.maxLines = 1
            }
            else -> {
                textView.textSize = textViewBaseSizeInSp
                textView.maxLines = 1
            }
        }
    }

    /**
     * Each step is posted 3 seconds after the previous one on the view's handler, so all updates
     * run on the UI thread; the 14-character first text lands in the base-size band.
     */
    fun testAutoSize(textView: TextView, textViewBaseSizeInSp: Float) {
        autoSizeTextView("this text < 20", textView, textViewBaseSizeInSp)
        textView.text = "this text < 20"

        textView.postDelayed({
            // This 27-character string lands in the 20 band, giving base minus 4 on one line.
            autoSizeTextView("this text is higher than 20", textView, textViewBaseSizeInSp)
            textView.text = "this text is higher than 20"
        }, 3000L)

        textView.postDelayed({
            autoSizeTextView("this text is higher than 30 bla bla", textView, textViewBaseSizeInSp)
            textView.text = "this text is higher than 30 bla bla"
        }, 6000L)

        textView.postDelayed({
            autoSizeTextView("this text is higher than 40 bla bla bla bla", textView,
                    textViewBaseSizeInSp)
            textView.text = "this text is higher than 40 bla bla bla bla"
        }, 9000L)

        textView.postDelayed({
            autoSizeTextView("this text is higher than 50 bla bla bla bla bla bla", textView,
                    textViewBaseSizeInSp)
            textView.text = "this text is higher than 50 bla bla bla bla bla bla"
        }, 12000L)

        textView.postDelayed({
            autoSizeTextView("this text is higher than 60 bla bla bla bla bla bla bla bla bla",
                    textView, textViewBaseSizeInSp)
            textView.text = "this text is higher than 60 bla bla bla bla bla bla bla bla bla"
        }, 15000L)
    }
}
