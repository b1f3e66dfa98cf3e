/*
 * Inflates the home page of the privacy screen, fills its title, content and two buttons from the
 * home page elements held by CMPManager, and routes button taps to the hosting PrivacyActivity.
 * bindUI and the listener setup both go through requireView, so they only run once the view
 * exists, in onViewCreated. Each element is found by its title key, and its style is then looked
 * up by name. That style is applied through UIHelper, after which a font from CMPManager is set.
 * The validate button saves the choices through CMPManager before notifying the activity. onResume
 * shows the toolbar back arrow only when the activity is cancellable.
 */
package com.torlalia.io.libs.cmp.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.torlalia.io.libs.cmp.CMPManager
import com.torlalia.io.libs.cmp.PrivacyActivity
import com.torlalia.io.libs.cmp.R
import com.torlalia.io.libs.cmp.helpers.UIHelper

/**
 * Fragment displaying the home page of the privacy screen.
 */
class HomePageFragment : Fragment() {

    /**
     * Tag for the warning logged when the footer colour string cannot be parsed.
     */
    private val logTag: String = HomePageFragment::class.java.simpleName

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.homepage, container, false)

    /**
     * Binding runs here rather than in onCreateView because requireView throws until onCreateView
     * has returned the inflated view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindUI()
        initButtonsClickListener()
    }

    /**
     * The back arrow is looked up on the activity because the toolbar belongs to the activity
     * layout, and it is refreshed on every resume so it follows the current cancellable value.
     */
    override fun onResume() {
        super.onResume()
        (activity as? PrivacyActivity)?.findViewById<ImageView>(R.id.iv_activity_toolbar_back)
            ?.apply {
                // INVISIBLE hides the arrow but keeps its space, so the toolbar layout does not
                // shift between the two states.
                visibility =
                    if ((activity as? PrivacyActivity)?.cancellable!!) View.VISIBLE else View.INVISIBLE
            }
    }

    /**
     * Linking listeners to buttons
     */
    private fun initButtonsClickListener() {
        // Customize only asks the activity to switch pages and saves nothing.
        requireView().findViewById<Button>(R.id.bt_homepage_customize).setOnClickListener {
            /* On clic on "Customize" button, we show the customize page */
            (activity as? PrivacyActivity)?.onDisplayCustomizePage()
        }

        // The choices are saved before onValidate is called, so the activity is notified only
        // after the save call has returned.
        requireView().findViewById<Button>(R.id.bt_homepage_validate).setOnClickListener {
            // Validate and save the user's choices
            CMPManager.validateAndSaveUserChoices(true)
            (activity as? PrivacyActivity)?.onValidate()
        }
    }

    /**
     * Updating the UI with strings and styles
     */
    private fun bindUI() {
        // If there is no home page or it has no elements, the whole block is skipped: the views
        // keep their layout defaults and the footer colour below is not applied either.
        val homePage = CMPManager.getHomePage()
        homePage?.elements?.apply {

            // Only the first element whose title is "title" is used, so duplicates are ignored. If
            // none matches, the title view keeps its layout text.
            val title = firstOrNull { it.title == "title" }
            title?.apply {
                requireView().findViewById<TextView>(R.id.tv_homepage_title).text = this.text
                // If no style has this name, the text is still set but the view keeps its layout
                // styling.
                val style = CMPManager.getStyleForName(this.style)
                style?.apply {
                    UIHelper.setTextViewStyle(
                        this,
                        requireView().findViewById<TextView>(R.id.tv_homepage_title)
                    )
                    // The font is set after UIHelper runs, so it replaces any typeface the helper
                    // may have set.
                    requireView().findViewById<TextView>(R.id.tv_homepage_title).typeface =
                        CMPManager.getFontForString(context, this.fontFamily)
                }
            }

            val content = firstOrNull { it.title == "content" }
            content?.apply {
                requireView().findViewById<TextView>(R.id.tv_homepage_content).text = this.text
                val style = CMPManager.getStyleForName(this.style)
                style?.apply {
                    UIHelper.setTextViewStyle(
                        this,
                        requireView().findViewById<TextView>(R.id.tv_homepage_content)
                    )
                    requireView().findViewById<TextView>(R.id.tv_homepage_content).typeface =
                        CMPManager.getFontForString(context, this.fontFamily)
                }
            }

            val acceptButton = firstOrNull { it.title == "acceptButton" }
            acceptButton?.apply {
                requireView().findViewById<Button>(R.id.bt_homepage_validate).text = this.text
                val style = CMPManager.getStyleForName(this.style)
                style?.apply {
                    // Button styling needs a non-null Context and is skipped when the fragment has
                    // none, but the text and the typeface are still set.
                    context?.let { context ->
                        UIHelper.setButtonStyle(
                            context,
                            this,
                            requireView().findViewById<Button>(R.id.bt_homepage_validate)
                        )
                    }
                    // Here style is the local value, the same object as the apply receiver.
                    requireView().findViewById<Button>(R.id.bt_homepage_validate).typeface =
                        CMPManager.getFontForString(context, style.fontFamily)
                }
            }

            val customizeButton = firstOrNull { it.title == "customizeButton" }
            customizeButton?.apply {
                // Inside apply, text resolves to the element's text, as this.text does in the
                // blocks above.
                requireView().findViewById<Button>(R.id.bt_homepage_customize).text = text
                val style = CMPManager.getStyleForName(this.style)
                style?.apply {
                    context?.let { context ->
                        UIHelper.setButtonStyle(
                            context,
                            style,
                            requireView().findViewById<Button>(R.id.bt_homepage_customize)
                        )
                    }
                    requireView().findViewById<Button>(R.id.bt_homepage_customize).typeface =
                        CMPManager.getFontForString(context, style.fontFamily)
                }
            }

            val globalStyle = CMPManager.globalStyle
            // Color.parseColor throws IllegalArgumentException, a RuntimeException, for strings it
            // cannot read. For example "#12" is neither six nor eight hex digits, so the footer
            // keeps its layout background.
            try {
                requireView().findViewById<ConstraintLayout>(R.id.cl_homepage_buttons)
                    .setBackgroundColor(Color.parseColor(globalStyle.footerBackgroundColorHex))
            } catch (e: RuntimeException) {
                Log.w(
                    logTag,
                    "${CMPManager.ErrorType.WARNING}: Cannot parse color " + globalStyle.footerBackgroundColorHex
                )
            }
        }
    }
}
