package com.jalmelia.libs.appy.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout

/**
 * A vendor for [TabLayout], to override any custom method
 * of the existing native tab layout implementation.
 */
class ExtendedTabLayout(context: Context, attrs: AttributeSet?) :
        TabLayout(context, attrs) {

    /**
     * Every tab view is made transparent again after each add. Tabs added earlier are re-set,
     * which has no further effect.
     */
    override fun addTab(tab: Tab, position: Int, setSelected: Boolean) {
        super.addTab(tab, position, setSelected)

        // make the background of every tab view transparent
        val slidingTabStrip = getChildAt(0) as ViewGroup

        for (i in 0..slidingTabStrip.childCount) {
            // The nullable cast passes through null from getChildAt, which is then skipped.
            val wrappingView = slidingTabStrip.getChildAt(i) as ViewGroup?
            wrappingView?.setBackgroundColor(
                    ContextCompat.getColor(context, android.R.color.transparent))
        }
    }
}
