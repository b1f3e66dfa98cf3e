/*
 * Pages through slideshow items in a ViewPager, with one SlideshowItemView per page. onCreateView
 * reads the start position, the slideshow and the selected item from the arguments. When the view
 * model delivers the item list, updateUiFromData puts the selected item at the front if it is
 * missing and builds the adapter. updateViews wires the adapter and page listener, jumps to the
 * stored position and calls onPageSelected directly, so the counter title appears at once. Each
 * selection updates the "n / count" title, refreshes that page's padding and tracks an article
 * event, and padding is also refreshed after a configuration change.
 */
package com.jalmelia.libs.appy.fragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.application.AbsAdjustProvider
import com.jalmelia.libs.appy.fragment.base.AbsResourceFragment
import com.jalmelia.libs.appy.helper.AppActionBarHelper
import com.jalmelia.libs.appy.view.SlideshowItemView
import com.jalmelia.libs.appy.viewmodel.AbsResourceViewModel
import com.jalmelia.libs.appy.viewmodel.DetailedSlideshowViewModel
import com.jalmelia.libs.itineris.model.Slideshow
import com.jalmelia.libs.itineris.model.page.Item

class DetailedSlideshowFragment : AbsResourceFragment<List<Item>>(), SlideshowItemView.SlideshowItemViewHost,
    ViewPager.OnPageChangeListener {
    /**
     * The page shown first once data arrives; it is set in onCreateView and read by updateViews.
     */
    private var position = 0

    private var viewPager: ViewPager? = null
    private var slideShow: Slideshow? = null
    private var slideShowItem: Item? = null
    private var slideShowItemAdapter: SlideshowItemAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout: View? = inflater.inflate(R.layout.slideshow_view_pager, container, false)

        AppActionBarHelper.setSupportActionBarBackgroundColor(activity, R.color.video_list_item_background_color)

        arguments?.let {
            // The stored position plus one: a missing argument gives -1 + 1 = 0, while a stored 2
            // opens page 3.
            position = it.getInt(SLIDESHOW_POSITION_EXTRA, -1) + 1
        }

        viewPager = layout?.findViewById(R.id.pager)

        // Slideshow object and selected item
        slideShow = arguments?.getSerializable("businessObjectExtra") as? Slideshow
        // as? yields null when an extra is missing or has another type; newInstance supplies only
        // the item, not the slideshow or the position.
        slideShowItem = arguments?.getSerializable(SLIDESHOW_ITEM_EXTRA) as? Item

        return layout
    }

    override fun getResourceViewModelImpl(): AbsResourceViewModel<List<Item>>? {
        return ViewModelProviders.of(this).get(DetailedSlideshowViewModel::class.java)
    }

    override fun updateUiFromData(data: List<Item>) {
        super.updateUiFromData(data)

        // A mutable copy is made so initData can insert the selected item without changing the
        // delivered list.
        val itemsList = initData(data.toMutableList())

        // With an empty list no adapter is built and the pager stays empty.
        if (itemsList.isNotEmpty()) {
            updateViews(itemsList)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Refresh the padding of the current page after a configuration change
        viewPager?.run {
            slideShowItemAdapter?.refreshContainerPadding(currentItem)
        }

    }

    /**
     * Also called directly from updateViews, so the first page also updates the title and counts
     * one ARTICLE event.
     */
    override fun onPageSelected(position: Int) {
        slideShowItemAdapter?.run {
            // The counter is one-based: selecting page 0 of 5 shows "1 / 5".
            requestActionBarUpdate("${position + 1} / ${count}", false)

            // Passes the new page's description state to the host method, which does nothing in
            // this class.
            onFullDescriptionVisibilityChange(isItemInFullDescription(position))

            //refresh padding of the object visible in the screen
            refreshContainerPadding(position)
        }

        // Track page change
        adjustProvider.trackEvent(AbsAdjustProvider.EventType.ARTICLE)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onFullDescriptionVisibilityChange(isVisible: Boolean) {
    }

    private fun updateViews(data: List<Item>) {
        context?.let {
            // Without a context the adapter field keeps its old value, which is null on the first
            // load, and the pager is given that value.
            slideShowItemAdapter = SlideshowItemAdapter(it, data)
        }
        viewPager?.run {
            adapter = slideShowItemAdapter
            addOnPageChangeListener(this@DetailedSlideshowFragment)
        }
        slideShowItemAdapter?.notifyDataSetChanged()
        // Jumps to the start page without animation.
        viewPager?.setCurrentItem(position, false)

        // Update ActionBar
        onPageSelected(position)
    }

    private fun initData(data: MutableList<Item>): MutableList<Item> {
        // The item is inserted at index 0 only when the list is non-empty and does not already
        // contain it by equals: [b, c] with selected a becomes [a, b, c], while an empty list
        // stays empty.
        if (data.isNotEmpty() && !data.contains(slideShowItem)) {
            slideShowItem?.run {
                data.add(0, this)
            }
        }
        return data
    }

    override fun getTitle(): String? {
        // Prefers the selected item's title and falls back to the slideshow's.
        return slideShowItem?.title ?: slideShow?.title
    }

    /**
     * Creates one SlideshowItemView per position the first time the page is needed, then reuses it
     * from viewsMap.
     */
    inner class SlideshowItemAdapter(private val context: Context, private val listOfItems: List<Item>) :
        PagerAdapter() {
        /**
         * Keyed by adapter position; entries are never removed, so a page that is destroyed comes
         * back as the same view.
         */
        private val viewsMap: SparseArray<SlideshowItemView> = SparseArray()

        override fun getCount(): Int {
            return listOfItems.size
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view == any
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val slideshowItemView: SlideshowItemView

            if (viewsMap[position] == null) {
                slideshowItemView = SlideshowItemView(context)
                slideshowItemView.setupView(listOfItems[position], this@DetailedSlideshowFragment)
                viewsMap.put(position, slideshowItemView)
            } else {
                slideshowItemView = viewsMap[position]
            }

            // Index 0 adds the page at the start of the container's children.
            container.addView(slideshowItemView, 0)

            return slideshowItemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            // Only detaches the view; its cached copy in viewsMap is kept.
            container.removeView(any as View)
        }

        fun isItemInFullDescription(position: Int): Boolean {
            // Compares the number of cached views with position before reading that view's
            // description state, and returns false while nothing is cached.
            return viewsMap.size() > position && viewsMap[position].isFullDescriptionVisible
        }

        fun refreshContainerPadding(position: Int) {
            // Uses the same size check as above, so nothing happens before any page view exists.
            if (viewsMap.size() > position) {
                viewsMap[position].refreshContainerPadding(true)
            }
        }

        override fun getItemPosition(any: Any): Int {
            // Makes the pager recreate its pages whenever the data set changes
            return POSITION_NONE
        }

    }

    companion object {
        /**
         * Argument keys for the selected item and the start position; only the item key is filled
         * by newInstance.
         */
        const val SLIDESHOW_ITEM_EXTRA = "slideshowItemExtra"
        const val SLIDESHOW_POSITION_EXTRA = "slideshowPositionExtra"

        /**
         * Puts only the item in the arguments, so the slideshow stays null and the start position
         * falls back to 0.
         */
        fun newInstance(item: Item): DetailedSlideshowFragment {
            val fragment = DetailedSlideshowFragment()
            val args = Bundle()
            args.putSerializable(SLIDESHOW_ITEM_EXTRA, item)
            fragment.arguments = args
            return fragment
        }
    }
}
