/*
 * Builds the customize page. The title, content, second title and validate button take their text,
 * style and font from CMPManager's customize page configuration, and the footer colour comes from
 * its global style. A RecyclerView lists CMPManager.categories. Texts and the click listener are
 * bound once per view, while the category list gets a fresh adapter on every resume. Pressing
 * validate saves the choices through CMPManager before notifying the host activity.
 */
package com.torlalia.io.libs.cmp.fragments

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlalia.io.libs.cmp.CMPManager
import com.torlalia.io.libs.cmp.PrivacyActivity
import com.torlalia.io.libs.cmp.R
import com.torlalia.io.libs.cmp.adapters.CategoryAdapter
import com.torlalia.io.libs.cmp.helpers.UIHelper

class CustomizePageFragment: Fragment() {

    // Tag for classname
    private val logTag = CustomizePageFragment::class.java.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.customize_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindUI()
        initButtonsClickListener()
    }

    override fun onResume() {
        super.onResume()

        // Rebinding here rather than in onViewCreated makes the list reflect CMPManager.categories
        // as it stands each time the fragment resumes, including after another page was shown over
        // it.
        bindCategories()

        (activity as? PrivacyActivity)?.findViewById<ImageView>(R.id.iv_activity_toolbar_back)?.visibility = View.VISIBLE
    }

    private fun initButtonsClickListener() {
        // The choices are validated and saved first, and then onValidate is called. A host of any
        // other type gets no callback, but the save still happens.
        requireView().findViewById<Button>(R.id.bt_customize_page_validate).setOnClickListener {
            CMPManager.validateAndSaveUserChoices()

            (activity as? PrivacyActivity)?.onValidate()
        }
    }

    /**
     * Each view changes only if an element with its exact title exists, and the first match wins.
     * Text is set even when the style name is unknown; style and font follow only when
     * getStyleForName resolves it. If the page or its elements are null, nothing here runs,
     * including the footer colour.
     */
    private fun bindUI() = CMPManager.getCustomizePage()?.elements?.let { elements ->
        // Update title TextView
        elements.firstOrNull { it.title == "title" }?.let {
            requireView().findViewById<TextView>(R.id.tv_customize_page_title).text = it.text
            CMPManager.getStyleForName(it.style)?.let {
                UIHelper.setTextViewStyle(it, requireView().findViewById(R.id.tv_customize_page_title))
                requireView().findViewById<TextView>(R.id.tv_customize_page_title).typeface = CMPManager.getFontForString(context, it.fontFamily)
            }
        }

        // Update content TextView
        elements.firstOrNull { it.title == "content" }?.let {
            requireView().findViewById<TextView>(R.id.tv_customize_page_content).text = it.text
            CMPManager.getStyleForName(it.style)?.let {
                UIHelper.setTextViewStyle(it, requireView().findViewById(R.id.tv_customize_page_content))
                requireView().findViewById<TextView>(R.id.tv_customize_page_content).typeface = CMPManager.getFontForString(context, it.fontFamily)
            }
        }

        // Update second TextView
        elements.firstOrNull { it.title == "secondTitle" }?.let {
            requireView().findViewById<TextView>(R.id.tv_customize_page_second_title).text = it.text
            CMPManager.getStyleForName(it.style)?.let {
                UIHelper.setTextViewStyle(it, requireView().findViewById(R.id.tv_customize_page_second_title))
                requireView().findViewById<TextView>(R.id.tv_customize_page_second_title).typeface = CMPManager.getFontForString(context, it.fontFamily)
            }
        }

        // Update button
        elements.firstOrNull { it.title == "acceptButton" }?.let {
            requireView().findViewById<Button>(R.id.bt_customize_page_validate).text = it.text
            CMPManager.getStyleForName(it.style)?.let {
                // setButtonStyle needs a Context. Without one, the button keeps its inflated style
                // but still gets the font.
                context?.let { ctx -> UIHelper.setButtonStyle(ctx, it, requireView().findViewById(R.id.bt_customize_page_validate)) }
                requireView().findViewById<Button>(R.id.bt_customize_page_validate).typeface = CMPManager.getFontForString(context, it.fontFamily)
            }
        }

        // Update view background color
        CMPManager.globalStyle.let {
            // Color.parseColor throws IllegalArgumentException, a RuntimeException, on unreadable
            // text. For example, "#1A1A1A" gives an opaque dark grey, while "#12" throws, is
            // logged as a warning and leaves the footer background unchanged.
            try {
                requireView().findViewById<ConstraintLayout>(R.id.cl_customize_page_buttons).setBackgroundColor(Color.parseColor(it.footerBackgroundColorHex))
            } catch (ex: RuntimeException) {
                Log.w(logTag, "${CMPManager.ErrorType.WARNING}: Cannot parse color ${it.footerBackgroundColorHex}")
            }
        }
    }

    /**
     * Needs a PrivacyActivity host, which serves as the Context for both the adapter and the
     * layout manager. Under any other host, the list keeps its previous adapter.
     */
    private fun bindCategories() = (activity as? PrivacyActivity)?.let { ctx ->
        val adapter = CategoryAdapter(ctx, CMPManager.categories)
        val linearLayoutManager = LinearLayoutManager(ctx)
        requireView().findViewById<RecyclerView>(R.id.rv_customize_page_categories).apply {
            // Set fixed size
            setHasFixedSize(true)
            // Set layout manager
            layoutManager = linearLayoutManager
            // Assign the adapter
            this.adapter = adapter
        }
    }
}
