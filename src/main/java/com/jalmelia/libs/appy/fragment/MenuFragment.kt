/*
 * Shows a list of menu items loaded by MenuFragmentViewModel and sends each tap to another screen
 * or a browser tab. The base list fragment gets its view model from getResourceViewModelImpl,
 * turns each loaded list into wrappers through createWrappersImpl, and passes clicks to the
 * listener from getRecyclerEventsListener. The optional title goes into the arguments in
 * newInstance and is read back by getTitle.
 */
package com.jalmelia.libs.appy.fragment

import android.os.Bundle

import androidx.lifecycle.ViewModelProviders

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.common.AbsDirectStudioActivity
import com.jalmelia.libs.appy.activity.common.AbsModalActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsPodcastProgramListActivityCommon
import com.jalmelia.libs.appy.analytics.TagHelper
import com.jalmelia.libs.appy.fragment.base.AbsAdapterListResourceFragment
import com.jalmelia.libs.appy.helper.DimensionHelper
import com.jalmelia.libs.appy.helper.UrlHelper
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.appy.recycler.wrapper.MenuItemWrapper
import com.jalmelia.libs.appy.recycler.wrapper.MenuSectionWrapper
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.appy.viewmodel.MenuFragmentViewModel
import com.jalmelia.libs.itineris.model.config.MenuItem

class MenuFragment : AbsAdapterListResourceFragment<List<MenuItem>>() {

    override fun getResourceViewModelImpl(): MenuFragmentViewModel {
        return ViewModelProviders.of(this).get(MenuFragmentViewModel::class.java)
    }

    override fun createWrappersImpl(data: List<MenuItem>): List<AbsWrapper<*>> {
        // There is one wrapper per item, in the same order as data; an empty list gives no
        // wrappers.
        val wrappers: MutableList<AbsWrapper<*>> = mutableListOf()

        for (menuItem in data) {
            // Type 24 items are shown as section headers
            if (menuItem.intType == 24) {
                wrappers.add(MenuSectionWrapper(menuItem))
            } else {
                wrappers.add(MenuItemWrapper(menuItem))
            }
        }

        return wrappers
    }

    override fun getRecyclerEventsListener(): RecyclerEventListener {
        return object : RecyclerEventListener {
            override fun onRecyclerItemClick(caller: Any, businessObject: Any, extraBundle: Bundle?) {
                // A click that arrives after the fragment has left its host has no context, so it
                // is dropped.
                val context = this@MenuFragment.context ?: return

                if (businessObject is MenuItem) {
                    // Route the click according to the menu item type
                    if (businessObject.intType == 13) {
                        AbsPodcastProgramListActivityCommon.start(context, businessObject.menuTitle)
                    } else if (businessObject.intType == 1) {
                        val url = businessObject.url

                        // A type 1 item with a null url opens nothing, but it is still tagged
                        // below.
                        if (url != null) {
                            businessObject.menuTitle?.let { TagHelper.tagMenuItemUrlLoaded(it, context) }
                            UrlHelper.openUrlInCustomTabs(context, url)
                        }
                    } else if (businessObject.intType == 17) {
                        AbsDirectStudioActivity.start(context)
                    } else {
                        AbsModalActivityCommon.start(context, businessObject)
                    }

                    // Runs after the routing for every MenuItem click, whatever its type; an item
                    // without a menuTitle is not tagged.
                    businessObject.menuTitle?.let {
                        TagHelper.tagMenuItemClicked(it)
                    }
                }
            }
        }
    }

    override fun getTitle(): String? {
        return arguments?.getString("title")
    }

    override fun getListLateralPadding(): Int {
        return DimensionHelper.getDimensionPixelSize(recyclerView.context, R.dimen.menu_lateral_padding)
    }

    companion object {
        fun newInstance(title: String? = null): MenuFragment {
            val fragment = MenuFragment()

            val args = Bundle()

            // With no title, the arguments bundle is still set but stays empty, so getTitle
            // returns null.
            if (title != null) {
                args.putString("title", title)
            }

            fragment.arguments = args

            return fragment
        }
    }

}
