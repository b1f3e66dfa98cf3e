/*
 * Applies a parsed Style to Android views at runtime. Sizes and colors arrive as strings, so each
 * one is parsed on the spot. Numbers that fail to parse are skipped without notice, and color
 * parse failures are caught and logged as warnings so they do not crash the caller.
 */
package com.torlalia.io.libs.cmp.helpers

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.Log
import android.widget.Button
import android.widget.TextView
import com.torlalia.io.libs.cmp.CMPManager
import com.torlalia.io.libs.cmp.objects.Style
import kotlin.math.roundToInt

/**
 * Utility class for UI Styles and so on
 */
object UIHelper {

    private val tag = UIHelper::class.java.simpleName

    /**
     * Set custom Style to a given TextView
     * @param style given style for the TextView
     * @param textView TextView to style
     */
    fun setTextViewStyle(style: Style, textView: TextView) {

        // TextView's textSize setter takes scaled pixels, so "16" means 16sp; an empty or
        // non-numeric size leaves the current size in place.
        style.fontSize.toFloatOrNull()?.let { textView.textSize = it }

        try {
            // Color.parseColor throws a RuntimeException for an unrecognized color string, and the
            // current text color is then kept.
            textView.setTextColor(Color.parseColor(style.textHexColor))

        } catch (e: RuntimeException) {
            Log.w(
                tag,
                "${CMPManager.ErrorType.WARNING}: Cannot parse color ${style.textHexColor}"
            )
        }
    }

    /**
     * Set custom Style to a given Button
     * @param style given style for the Button
     * @param button Button to style
     */
    fun setButtonStyle(context: Context, style: Style, button: Button) {
        try {
            // The text color is parsed first; if that fails, the catch also skips the font size
            // and the background.
            button.setTextColor(Color.parseColor(style.textHexColor))
            style.fontSize.toFloatOrNull()?.let { button.textSize = it }

            //Set rounded corners
            style.cornerRadius.toFloatOrNull()?.let { cornerRadius ->

                val radius = cornerRadius * context.resources.displayMetrics.density
                // The radius is given in dp and converted to pixels, so "8" at density 2.0 gives
                // 16px; the eight values cover the x and y radius of all four corners. Without a
                // parseable cornerRadius no background is set at all, even if colors are given.
                val radii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

                // With no inset rectangle, the shape is a solid rounded rectangle.
                val r = RoundRectShape(radii, null, radii)
                val paddingShape = ShapeDrawable(r)

                paddingShape.paint.color = Color.parseColor(style.backgroundHexColor)
                // borderWidth must be a whole number: "1.5" fails toIntOrNull, and the button gets
                // only the fill.
                style.borderWidth.toIntOrNull()?.let { borderWidth ->
                    val borderDp = borderWidth * context.resources.displayMetrics.density

                    val bgShape = ShapeDrawable(RoundRectShape(radii, null, radii))
                    val border = borderDp.roundToInt()
                    // LayerDrawable insets later layers by the padding of earlier ones, so the
                    // fill drawn on top shrinks by the border width on every side and a ring of
                    // borderHexColor shows around it; width 2 at density 3 gives a 6px ring.
                    bgShape.setPadding(border, border, border, border)

                    bgShape.paint.color = Color.parseColor(style.borderHexColor)

                    button.background = LayerDrawable(arrayOf<Drawable?>(bgShape, paddingShape))

                } ?: kotlin.run {
                    // Without a border, the rounded fill alone becomes the background.
                    button.background = paddingShape
                }

            }
        } catch (e: RuntimeException) {
            Log.w(
                tag,
                "${CMPManager.ErrorType.WARNING}: Cannot parse color ${style.backgroundHexColor}"
            )
        }
    }


}
