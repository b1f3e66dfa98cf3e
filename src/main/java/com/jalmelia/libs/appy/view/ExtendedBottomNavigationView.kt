package com.jalmelia.libs.appy.view

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.jalmelia.libs.appy.R
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.internal.BaselineLayout

/**
 * A vendor for Android BottomNavigationView that applies custom label
 * text appearances and icon dimensions to its items.
 *
 * the usage of this vendor is mainly to be able to apply custom bottom
 * navigation bar tab icons
 */
class ExtendedBottomNavigationView(context: Context, attrs: AttributeSet?) :
    BottomNavigationView(context, attrs) {

    // Scale applied to the intrinsic width and height of the tab icons
    private val TAB_BAR_ICON_WIDTH_RATIO = 0.9f
    private val TAB_BAR_ICON_HEIGHT_RATIO = 0.9f

    /**
     * Styles and icon sizes are applied once, on the first layout. Items added later are not
     * restyled.
     */
    private var customStyleHasBeenApplied: Boolean = false

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (!customStyleHasBeenApplied) {
            // Child 0 of BottomNavigationView is taken as the menu view holding one item view per
            // tab.
            val menuView = this.getChildAt(0) as ViewGroup
            for (i in 0 until menuView.childCount) {
                val iconContainer: BottomNavigationItemView = menuView.getChildAt(i) as BottomNavigationItemView
                // find the row 1 with contains small text and big text
                val container = iconContainer.getChildAt(1)
                if (container is BaselineLayout) {
                    val baselineLayout: BaselineLayout = container
                    // the first child is the small label, the second one the large label
                    val smallLabel = baselineLayout.getChildAt(0) as TextView
                    val largeLabel = baselineLayout.getChildAt(1) as TextView
                    // apply custom styles corresponding to the tab active/non-active
                    TextViewCompat.setTextAppearance(
                            smallLabel,
                            R.style.BottomNavigationView_SmallLabel)
                    TextViewCompat.setTextAppearance(
                            largeLabel,
                            R.style.BottomNavigationView_LargeLabel)
                }
                // the first child is expected to be the image view of the icon
                if (iconContainer.childCount > 0 && iconContainer.getChildAt(0) is ImageView) {
                    val bottomIcon = iconContainer.getChildAt(0) as ImageView
                    // apply the real dimensions for the bottom navbar icons
                    applyRealIconDimensions(iconContainer,
                        bottomIcon.drawable.intrinsicWidth.toFloat(),
                        bottomIcon.drawable.intrinsicHeight.toFloat(),
                        TAB_BAR_ICON_WIDTH_RATIO,
                        TAB_BAR_ICON_HEIGHT_RATIO)
                }
            }
            customStyleHasBeenApplied = true
        }
    }

    /**
     * Support method that applies real icon dimensions to the root item views
     * @param item: the [BottomNavigationItemView] that will have the sizes applied to
     * @param baseWidth: the reference width for the given icons
     * @param baseHeight: the reference height for the given icons
     * @param width: the desired ratio that should be applied to width
     * @param height: the desired ratio that should be applied to the height
     */
    private fun applyRealIconDimensions(item: BottomNavigationItemView,
                                        baseWidth: Float,
                                        baseHeight: Float,
                                        width: Float,
                                        height: Float) {

        // Looks up the icon by the Material library id, separate from the index check above.
        val iconItemView = item.findViewById<View>(com.google.android.material.R.id.icon)
        val layoutParams = iconItemView.layoutParams
        val res: Resources = getResources()
        val displayMetrics: DisplayMetrics = res.displayMetrics
        // COMPLEX_UNIT_PX returns the value unchanged, so this is just the intrinsic size times
        // the ratio. For example, 48 × 0.9 = 43.2, which becomes 43 px.
        val widthPixels = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, baseWidth * width, displayMetrics)
                .toInt()
        val heightPixels = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, baseHeight * height, displayMetrics)
                .toInt()

        layoutParams.width = widthPixels
        layoutParams.height = heightPixels
        // pass the new layout params to em
        iconItemView.layoutParams = layoutParams
    }
}
