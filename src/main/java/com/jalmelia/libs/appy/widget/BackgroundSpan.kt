package com.jalmelia.libs.appy.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.LineBackgroundSpan

/**
 * Paints a coloured block behind each line of the spanned text, wider than the glyphs by the
 * horizontal padding on each side and taller by the vertical padding.
 */
class BackgroundSpan(private val backgroundColor: Int, private val horizontalPadding: Int, private val verticalPadding: Int) :
    LineBackgroundSpan {

    override fun drawBackground(canvas: Canvas, paint: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
                                text: CharSequence, start: Int, end: Int, lineNumber: Int) {
        // Trailing spaces and the line break are left out of the width; a blank line paints
        // nothing.
        val lineText = text.subSequence(start, end).toString().trimEnd()
        if (lineText.isEmpty()) return
        val textWidth = paint.measureText(lineText)
        // The paint is shared with the text, so its colour is restored after the block.
        val previousColor = paint.color
        paint.color = backgroundColor
        // For example, with left 0, text width 100 and horizontal padding 8, the block spans -8 to
        // 108.
        canvas.drawRect(left - horizontalPadding.toFloat(), (top - verticalPadding).toFloat(),
            left + textWidth + horizontalPadding, (bottom + verticalPadding).toFloat(), paint)
        paint.color = previousColor
    }
}
