/*
 * Shows one Category's details: its title, description and list caption, styled from CMPManager's
 * category page configuration, plus a RecyclerView of its tools. A caller builds the fragment with
 * launch, which stores the Category as a Parcelable argument. onCreate reads it back, and
 * onViewCreated binds text and tools only if a category was found.
 */
package com.torlalia.io.libs.cmp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlalia.io.libs.cmp.CMPManager
import com.torlalia.io.libs.cmp.PrivacyActivity
import com.torlalia.io.libs.cmp.R
import com.torlalia.io.libs.cmp.adapters.ToolAdapter
import com.torlalia.io.libs.cmp.helpers.UIHelper
import com.torlalia.io.libs.cmp.objects.Category

class CategoryDetailsPageFragment: Fragment() {

    companion object {

        private const val ARG_CATEGORY = "category"

        /**
         * The Category goes into the arguments Bundle rather than a constructor, because the
         * framework keeps arguments when it recreates the fragment.
         */
        fun launch(category: Category): CategoryDetailsPageFragment {
            val fragment = CategoryDetailsPageFragment()
            val args = Bundle()
            args.putParcelable(ARG_CATEGORY, category)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Stays null if neither bundle holds a Category under ARG_CATEGORY.
     */
    private var category: Category? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A Category in the saved state takes precedence over the one passed to launch.
        category = savedInstanceState?.getParcelable(ARG_CATEGORY) ?: arguments?.getParcelable(ARG_CATEGORY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.category_details_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a category nothing is bound, so the layout keeps its inflated text and the tools
        // list has no adapter.
        category?.let {
            bindUI()
            bindTools()
        }
    }

    /**
     * Each time the page comes to the front, it shows the host toolbar's back arrow; this does
     * nothing when the host is not a PrivacyActivity.
     */
    override fun onResume() {
        super.onResume()
        (activity as? PrivacyActivity)?.findViewById<ImageView>(R.id.iv_activity_toolbar_back)?.visibility = View.VISIBLE
    }

    /**
     * The body runs only when CMPManager supplies a category page with elements; otherwise even
     * the title text is not set. Styles are matched by exact element title, and the first match
     * wins. A missing element or an unresolved style name leaves that view's look as inflated.
     */
    private fun bindUI() = CMPManager.getCategoryPage()?.elements?.let { elements ->
        // Update titleTextView
        requireView().findViewById<TextView>(R.id.tv_category_details_page_title).text = category?.category_title
        elements.firstOrNull { it.title == "title" }?.let {
            CMPManager.getStyleForName(it.style)?.let {
                UIHelper.setTextViewStyle(it, requireView().findViewById(R.id.tv_category_details_page_title))
                requireView().findViewById<TextView>(R.id.tv_category_details_page_title).typeface = CMPManager.getFontForString(context, it.fontFamily)
            }
        }

        // Update content and list title TextViews
        category?.let { category ->
            // Update description TextView
            requireView().findViewById<TextView>(R.id.tv_category_details_page_description).text = category.category_description
            // The description uses the element named "contentStyle" and the caption uses
            // "secondTitleStyle"; their texts come from the category, not from the element.
            elements.firstOrNull { it.title == "contentStyle" }?.let {
                CMPManager.getStyleForName(it.style)?.let {
                    UIHelper.setTextViewStyle(it, requireView().findViewById(R.id.tv_category_details_page_description))
                    requireView().findViewById<TextView>(R.id.tv_category_details_page_description).typeface = CMPManager.getFontForString(context, it.fontFamily)
                }
            }

            // Update list title TextView
            requireView().findViewById<TextView>(R.id.tv_category_details_page_second_title).text = category.category_list_text
            elements.firstOrNull { it.title == "secondTitleStyle" }?.let {
                CMPManager.getStyleForName(it.style)?.let {
                    UIHelper.setTextViewStyle(it, requireView().findViewById(R.id.tv_category_details_page_second_title))
                    requireView().findViewById<TextView>(R.id.tv_category_details_page_second_title).typeface = CMPManager.getFontForString(context, it.fontFamily)
                }
            }
        }
    }

    /**
     * Builds the list only under a PrivacyActivity host, which is also the layout manager's
     * Context. A category with null tools gets an empty adapter rather than none.
     */
    private fun bindTools() = (activity as? PrivacyActivity)?.let { ctx ->
        category?.let { mCategory ->
            val adapter = ToolAdapter(mCategory.tools ?: listOf())
            val linearLayoutManager = LinearLayoutManager(ctx)
            requireView().findViewById<RecyclerView>(R.id.rv_category_details_page_tools).apply {
                // Set fixed size
                setHasFixedSize(true)
                // Set layout manager
                layoutManager = linearLayoutManager
                // Assign the adapter
                this.adapter = adapter
            }
        }
    }
}
