/*
 * Drives an activity's toolbar chrome in two ways. It finds views inside the layout's appToolbar
 * to show, hide, tint and wire its title, logo, back, close and live controls, and it calls the
 * AppCompat support action bar for titles, custom center views, colors, elevation and the up
 * arrow. Many methods return silently when the activity is null, is not an AppCompatActivity, or
 * lacks the view or action bar. setCustomSupportToolbar must run first for the supportActionBar
 * methods to reach appToolbar. ToolbarType bundles per-screen styling read by
 * updateSupportActionBarStyle and updateToolbarContainerLayoutPadding.
 */
package com.jalmelia.libs.appy.helper

import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.utils.Loggable

import java.util.Locale

object AppActionBarHelper : Loggable {

    /**
     * ColorDrawable scales its color's own alpha by value/255, so 255 leaves the resource color's
     * alpha as it is.
     */
    private const val FULLY_OPAQUE = 255

    /**
     * Per-screen style: whether menu items stay visible, the toolbar background color resource,
     * the menu icon tint resource, and whether content below gets top padding equal to the toolbar
     * height. FULLSCREEN and UNKNOWN hide items, use transparent colors and drop the padding.
     */
    enum class ToolbarType(val mDisplayActionButtons: Boolean, @ColorRes val mToolbarColor: Int,
                           @ColorRes val mButtonsColor: Int, val mShouldAddTopPadding: Boolean) {
        SIMPLE_ARTICLE(true, R.color.article_toolbar_color, android.R.color.white, true),
        MEDIA_ARTICLE(true, R.color.article_toolbar_color, android.R.color.white, true),
        VIDEO_ARTICLE(true, R.color.video_toolbar_color, android.R.color.white, true),
        TABLET_LANDSCAPE(true, R.color.article_toolbar_color, android.R.color.white, true),
        FULLSCREEN(false, android.R.color.transparent, android.R.color.transparent, false),
        UNKNOWN(false, android.R.color.transparent, android.R.color.transparent, false)
    }

    /**
     * Chooses which ImageView showCustomToolbarBackButton reveals: BACK maps to
     * appToolbarBackButton, DOWN to appToolbarDownButton.
     */
    enum class ToolbarBackButtonStyle {
        BACK, DOWN
    }

    fun showCustomSupportToolbar(activity: Activity?) {
        (activity?.findViewById<Toolbar>(R.id.appToolbar))?.visibility = View.VISIBLE
    }

    fun hideCustomSupportToolbar(activity: Activity?) {
        (activity?.findViewById<Toolbar>(R.id.appToolbar))?.visibility = View.GONE
    }

    @JvmOverloads
    fun setCustomSupportToolbar(activity: Activity?, navigationOnClickListener: View.OnClickListener? = null) {

        (activity as? AppCompatActivity)?.apply {
            findViewById<Toolbar>(R.id.appToolbar)?.let {

                it.visibility = View.VISIBLE
                setSupportActionBar(it)

                // A null listener leaves any navigation listener already set on the toolbar in
                // place.
                if (navigationOnClickListener != null) {
                    it.setNavigationOnClickListener(navigationOnClickListener)
                }
            }
        }
    }

    /**
     * Writes into the custom title TextView inside appToolbar. Only upperCase == true uppercases,
     * so null behaves like false. For example, "news" becomes "NEWS", and the default locale
     * decides case rules such as Turkish dotted I.
     */
    fun setCustomToolbarTitle(activity: Activity?, text: String, titleColorInt: Int?, upperCase: Boolean? = true) {

        if (activity == null) {
            return
        }

        activity.findViewById<View>(R.id.appToolbar)?.findViewById<TextView>(R.id.appToolbarTitle)?.let { appToolbarTitle ->

            appToolbarTitle.text = if (upperCase == true) text.uppercase(Locale.getDefault()) else text

            // A null color keeps the view's current text color.
            titleColorInt?.let {
                appToolbarTitle.setTextColor(it)
            }

            // The built-in title is disabled so it does not draw alongside the custom one. This
            // only happens when the custom title view exists.
            if (activity is AppCompatActivity) {
                activity.supportActionBar?.setDisplayShowTitleEnabled(false)
            } else {
                activity.actionBar?.setDisplayShowTitleEnabled(false)
            }
        }
    }

    /**
     * Alpha 0f makes the title transparent but it keeps its layout space and visibility state.
     */
    fun setCustomToolBarTitleAlpha(activity: Activity?, alpha: Float) {
        activity?.findViewById<View>(R.id.appToolbar)?.findViewById<View>(R.id.appToolbarTitle)?.alpha = alpha
    }

    fun showCustomToolBarTitle(activity: Activity?) {
        activity?.findViewById<View>(R.id.appToolbar)?.findViewById<View>(R.id.appToolbarTitle)?.visibility = View.VISIBLE
    }

    fun hideCustomToolBarTitle(activity: Activity?) {
        activity?.findViewById<View>(R.id.appToolbar)?.findViewById<View>(R.id.appToolbarTitle)?.visibility = View.GONE
    }

    /**
     * If appToolbarLogo is not an ImageView, no image is set but the view is still made visible.
     * The drawable is resolved with a null theme.
     */
    fun showCustomToolBarLogo(activity: AppCompatActivity, @DrawableRes logoRes: Int) {

        activity.findViewById<View>(R.id.appToolbar)?.findViewById<View>(R.id.appToolbarLogo)?.let {
            (it as? ImageView)?.setImageDrawable(ResourcesCompat.getDrawable(activity.resources, logoRes, null))
            it.visibility = View.VISIBLE
        }
    }

    fun hideCustomToolBarLogo(activity: AppCompatActivity) {

        activity.findViewById<View>(R.id.appToolbar)?.findViewById<View>(R.id.appToolbarLogo)?.let {
            it.visibility = View.GONE
        }
    }

    /**
     * Acts only while the button is not already visible. A repeat call with a different color is
     * ignored until something hides the button.
     */
    fun showCustomToolbarBackButton(activity: Activity?, backBtnStyle: ToolbarBackButtonStyle, colorInt: Int) {

        if (activity == null) {
            return
        }

        val backButtonId = when (backBtnStyle) {
            ToolbarBackButtonStyle.BACK -> R.id.appToolbarBackButton
            ToolbarBackButtonStyle.DOWN -> R.id.appToolbarDownButton
        }

        // Looked up across the whole activity, not scoped to appToolbar as the title is.
        activity.findViewById<ImageView>(backButtonId)?.let { backBtn ->
            if (backBtn.visibility != View.VISIBLE) {

                // Turns off the built-in up arrow so two back controls do not appear together.
                if (activity is AppCompatActivity) {
                    activity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    activity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
                }

                backBtn.visibility = View.VISIBLE
                // SRC_ATOP paints colorInt over the icon's opaque pixels and keeps its transparent
                // areas.
                backBtn.colorFilter = PorterDuffColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP)
                // Delegates to onBackPressed so the activity's normal back handling runs.
                backBtn.setOnClickListener {
                    activity.onBackPressed()
                }
            }
        }
    }

    /**
     * Same visibility guard as the back button, but a click calls finish() directly and skips back
     * handling.
     */
    fun showCustomToolbarCloseButton(activity: Activity?, colorInt: Int) {

        if (activity == null) {
            return
        }

        activity.findViewById<ImageView>(R.id.appToolbarClose)?.let { closeBtn ->
            if (closeBtn.visibility != View.VISIBLE) {

                closeBtn.visibility = View.VISIBLE
                closeBtn.colorFilter = PorterDuffColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP)
                closeBtn.setOnClickListener {
                    activity.finish()
                }
            }
        }
    }

    /**
     * Clears the listener, which holds the activity, only when hiding a visible button. An already
     * hidden button keeps whatever listener it has.
     */
    fun hideCustomToolbarCloseButton(activity: Activity?) {

        if (activity == null) {
            return
        }

        activity.findViewById<ImageView>(R.id.appToolbarClose)?.let {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.GONE
                it.setOnClickListener(null)
            }
        }
    }

    /**
     * A non-null listener replaces the previous one on every call. A null listener keeps the
     * existing one.
     */
    fun showCustomToolbarLiveButton(activity: AppCompatActivity, onClickListener: View.OnClickListener?) {

        activity.findViewById<View>(R.id.appToolbar)?.findViewById<View>(R.id.appToolbarLiveButton)?.let {
            if (it.visibility != View.VISIBLE) {
                it.visibility = View.VISIBLE
            }

            onClickListener?.let { l ->
                it.setOnClickListener(l)
            }
        }
    }

    /**
     * The listener is cleared even when the button was already hidden.
     */
    fun hideCustomToolbarLiveButton(activity: AppCompatActivity) {
        
        activity.findViewById<View>(R.id.appToolbar)?.findViewById<View>(R.id.appToolbarLiveButton)?.let {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.GONE
            }
            
            it.setOnClickListener(null)
        }
    }

    /**
     * Each call builds a new TextView wrapped in a RelativeLayout and replaces the action bar's
     * custom view. The title is always uppercased with the default locale.
     */
    fun setCustomToolbarCenterTitle(activity: Activity?, title: String) {
        if (activity !is AppCompatActivity) {
            return
        }

        if (activity.supportActionBar == null) {
            return
        }

        activity.supportActionBar?.setDisplayShowCustomEnabled(true)

        val textView = TextView(activity)
        // setTextAppearance(int) exists from API 23. Older devices use the context form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(R.style.HeaderTitle)
        } else {
            textView.setTextAppearance(activity, R.style.HeaderTitle)
        }
        textView.text = title.uppercase(Locale.getDefault())
        textView.setSingleLine(true)
        textView.ellipsize = TextUtils.TruncateAt.END

        textView.setPadding(activity.resources.getDimensionPixelSize(R.dimen.header_title_small_margin_left),
            0, 0, 0)

        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Centered vertically only. Horizontally the text starts after the left padding and is cut
        // with an ellipsis at the end.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        val layout = RelativeLayout(activity)
        layout.addView(textView, layoutParams)
        activity.supportActionBar?.customView = layout
    }

    /**
     * Left padding is header_title_margin_left times navigationItemCount. For example, 16px and 2
     * items give 32px, and 0 items give none. Right padding is a single header_title_margin_right.
     */
    fun setCustomToolbarCenterImage(activity: Activity?, @DrawableRes drawableRes: Int, navigationItemCount: Int) {
        if (activity !is AppCompatActivity) {
            return
        }

        if (activity.supportActionBar == null) {
            return
        }

        activity.supportActionBar?.setDisplayShowCustomEnabled(true)

        val imageView = ImageView(activity)
        imageView.setImageResource(drawableRes)
        imageView.setPadding(activity.resources.getDimensionPixelSize(R.dimen.header_title_margin_left)
                * navigationItemCount, 0,
                activity.resources.getDimensionPixelSize(R.dimen.header_title_margin_right), 0)

        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The image centers within the full-width view's padded area, so uneven left and right
        // padding shifts it off center.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        val layout = RelativeLayout(activity)
        layout.addView(imageView, layoutParams)
        activity.supportActionBar?.customView = layout
    }

    /**
     * toolbarHeight is in pixels. Both branches overwrite all four paddings, so any existing left,
     * right or bottom padding on view is lost.
     */
    fun updateToolbarContainerLayoutPadding(view: View, toolbarType: ToolbarType, toolbarHeight: Int) {
        if (toolbarType.mShouldAddTopPadding) {
            addTopPaddingToView(view, toolbarHeight)
        } else {
            removeViewPaddings(view)
        }
    }

    private fun removeViewPaddings(view: View) {
        view.setPadding(0, 0, 0, 0)
    }

    private fun addTopPaddingToView(view: View, topPadding: Int) {
        view.setPadding(0, topPadding, 0, 0)
    }

    /**
     * Sets the built-in action bar title. It stays hidden if setCustomToolbarTitle has turned off
     * title display.
     */
    fun setSupportActionBarTitle(activity: Activity?, title: String) {
        if (activity == null) {
            return
        }

        if (activity is AppCompatActivity) {
            activity.supportActionBar?.apply {
                this.title = title
            }
        }
    }

    fun showSupportActionBar(activity: Activity?) {
        (activity as? AppCompatActivity)?.supportActionBar?.apply {
            show()
        }
    }

    fun hideSupportActionBar(activity: Activity?) {
        (activity as? AppCompatActivity)?.supportActionBar?.apply {
            hide()
        }
    }

    fun setSupportActionBarElevation(activity: Activity?, elevation: Float) {
        (activity as? AppCompatActivity)?.supportActionBar?.apply {
            setElevation(elevation)
        }
    }

    /**
     * The status bar color changes only when the activity has a support action bar, because the
     * call sits inside apply.
     */
    fun setSupportActionBarBackgroundColor(activity: Activity?, @ColorRes colorRes: Int, setStatusBarColor: Boolean = true) {
        (activity as? AppCompatActivity)?.supportActionBar?.apply {
            setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, colorRes)))
            if (setStatusBarColor) {
                AppStatusBarHelper.setAppStatusBarColor(activity, colorRes)
            }
        }
    }

    /**
     * The up arrow and the home button's clickability are toggled together.
     */
    fun enableSupportActionBarDisplayHomeAsUp(activity: Activity?, enable: Boolean) {
        (activity as? AppCompatActivity)?.apply {
            supportActionBar?.setDisplayHomeAsUpEnabled(enable)
            supportActionBar?.setHomeButtonEnabled(enable)
        }
    }

    /**
     * The write is skipped when the current elevation already equals newElevation.
     */
    fun updateSupportActionBarElevation(activity: Activity, newElevation: Float) {
        if (activity is AppCompatActivity) {
            if (activity.supportActionBar == null || activity.supportActionBar?.elevation != newElevation) {
                activity.supportActionBar?.elevation = newElevation
            }
        }
    }

    fun enableSupportActionBarHomeButton(activity: Activity?, enable: Boolean) {
        (activity as? AppCompatActivity)?.supportActionBar?.apply {
            setHomeButtonEnabled(enable)
        }
    }

    /**
     * The background is applied only if an action bar exists, but menu icons are tinted and shown
     * or hidden either way. Null entries in menuItems are skipped. For example, FULLSCREEN gives a
     * transparent background and transparent, hidden icons.
     */
    fun updateSupportActionBarStyle(activity: Activity, toolbarType: ToolbarType, menuItems: Array<MenuItem?>) {
        if (activity is AppCompatActivity) {
            val actionBar = activity.supportActionBar
            val colorDrawable = ColorDrawable(ContextCompat.getColor(activity, toolbarType.mToolbarColor))
            colorDrawable.alpha = FULLY_OPAQUE

            if (actionBar != null) {
                actionBar.setBackgroundDrawable(colorDrawable)
            }

            for (menuItem in menuItems) {
                menuItem?.apply {
                    applyMenuItemColor(activity, this, toolbarType.mButtonsColor)

                    isVisible = toolbarType.mDisplayActionButtons
                }
            }
        }
    }

    /**
     * Toggles the up arrow and the home display together, then asks appToolbar to relayout so it
     * remeasures after the navigation area changes.
     */
    fun updateSupportActionBarBackVisibility(activity: AppCompatActivity, isVisible: Boolean) {

        activity.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(isVisible)
        }

        activity.supportActionBar?.apply {
            setDisplayShowHomeEnabled(isVisible)
        }

        activity.findViewById<View>(R.id.appToolbar)?.apply {
            requestLayout()
        }
    }

    /**
     * The item must already have an icon. mutate() keeps the tint from spreading to other uses of
     * the same drawable, and reassigning the icon makes the item show the tinted copy.
     */
    fun applyMenuItemColor(context: Context, menuItem: MenuItem, @ColorRes menuItemColor: Int) {
        val menuIcon = menuItem.icon.mutate()
        menuIcon.setColorFilter(ContextCompat.getColor(context, menuItemColor), PorterDuff.Mode.SRC_ATOP)
        menuItem.icon = menuIcon
    }
}
