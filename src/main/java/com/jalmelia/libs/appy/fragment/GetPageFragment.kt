/*
 * Shows a page's contents as a recycler list and, for the live-video page, also waits for a
 * program whose later updates only redraw the first row. newInstance writes the URL, title, header
 * and flags into the arguments bundle, and onCreateView reads them back. Loaded resources reach
 * updateUiFromData, which hands them to createWrappersImpl to store the page or program and build
 * wrappers once the required data is present. Row clicks are routed to a modal, an article, the
 * host's live request or the in-feed handler. The host is set in onAttach and cleared in onDetach.
 */
package com.jalmelia.libs.appy.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.common.AbsArticleActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsModalActivityCommon
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.fragment.base.AbsListMultipleSourceFragment
import com.jalmelia.libs.appy.helper.GetPageFragmentWrapperFactory
import com.jalmelia.libs.appy.recycler.adapter.WrapperAdapter
import com.jalmelia.libs.appy.recycler.holder.LiveVideoRedirectorHolder
import com.jalmelia.libs.appy.recycler.holder.ReplayHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.appy.viewmodel.GetPageViewModel
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.appy.vo.Status
import com.jalmelia.libs.itineris.model.Program
import com.jalmelia.libs.itineris.model.base.NimApiItem
import com.jalmelia.libs.itineris.model.config.MenuItem
import com.jalmelia.libs.itineris.model.page.Page
import com.jalmelia.libs.itineris.model.recommendation.InFeed
import java.io.Serializable

class GetPageFragment : AbsListMultipleSourceFragment(), Loggable {
    /**
     * Set from the "load_programs" argument; when true, no wrappers are built until a Program has
     * also arrived.
     */
    private var enableProgramUpdates: Boolean = false
    private var pageUrl: String? = null
    private var page: Page? = null
    /**
     * Once set, later Program results only refresh row 0 instead of rebuilding the list.
     */
    private var currentProgram: Program? = null
    /**
     * Null when the activity does not implement GetPageFragmentHost, in which case live-redirector
     * clicks do nothing.
     */
    private var getPageFragmentHost: GetPageFragmentHost? = null

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // These keys must match the ones newInstance writes.
        pageUrl = arguments?.getString("page_url")
        enableProgramUpdates = arguments?.getBoolean("load_programs") ?: false

        val pageTitle = arguments?.getString("page_title")
        if (pageTitle != null) {
            requestActionBarUpdate(pageTitle, false)
        }

        return super.onCreateView(layoutInflater, container, savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        getPageFragmentHost = context as? GetPageFragmentHost
    }

    override fun onDetach() {
        super.onDetach()
        getPageFragmentHost = null
    }

    @Suppress("UNCHECKED_CAST")
    override fun updateUiFromData(data: Any?) {
        super.updateUiFromData(data)

        if (data is Resource<*> && data.status == Status.SUCCESS) {
            val responseData = data.data
            // A Program arriving while currentProgram is still null takes the else branch, so it
            // is stored and the full list is built. For example, with program updates enabled, the
            // page arrives first and no wrappers are built; the first program then triggers the
            // full build; later programs only refresh the first row.
            if (responseData is Program && currentProgram != null) {
                // Will require updating live video redirector only.
                currentProgram = responseData
                refreshLiveVideoRedirector()
            } else {
                val wrappers = createWrappersImpl(data)
                // An empty result leaves the adapter untouched, so a partial load does not clear
                // rows already shown.
                if (wrappers.isNotEmpty()) {
                    // The cast assumes the base class installed a WrapperAdapter on the recycler
                    // view.
                    val wrapperAdapter = recyclerView.adapter as WrapperAdapter<Any?>
                    wrapperAdapter.setWrappers(wrappers as List<AbsWrapper<Any?>>)
                    recyclerView.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun createWrappersImpl(data: Any?): List<AbsWrapper<*>> {
        val list: MutableList<AbsWrapper<*>> = mutableListOf()

        if (data is Resource<*>) {
            val responseData = data.data
            // A Page with null contents is ignored, so a previously stored page is kept.
            if (responseData is Page && responseData.contents != null) {
                page = responseData
            } else if (responseData is Program) {
                currentProgram = responseData
            }

            // With updates disabled, a stored page is enough. With updates enabled, both the page
            // and the program are needed.
            val mandatoryDataLoaded: Boolean =
                page != null && (!enableProgramUpdates || currentProgram != null)
            val contextLocal = activity
            // If the fragment has no activity, an empty list is returned and nothing is populated.
            if (contextLocal != null && mandatoryDataLoaded) {
                GetPageFragmentWrapperFactory.populateWrappers(
                    contextLocal,
                    list,
                    listAdsManager,
                    page?.contents,
                    currentProgram,
                    isReallyVisible,
                    recyclerView.width,
                    configProvider.useBigImage(contextLocal),
                    useGridMode(),
                    false,
                    arguments?.getString("page_header")
                )
                // Runs every time wrappers are built, not only the first time.
                onMandatoryDataLoaded()
            }
        }
        return list
    }

    override fun getMultipleDataSourceViewModelImpl(): GetPageViewModel {
        return ViewModelProviders.of(this).get(GetPageViewModel::class.java)
    }

    override fun getRecyclerEventsListener(): RecyclerEventListener {
        return object : RecyclerEventListener {
            override fun onRecyclerItemClick(
                caller: Any,
                businessObject: Any,
                extraBundle: Bundle?) {
                val context = context

                if (context != null) {
                    if (caller is ReplayHolder && businessObject is NimApiItem) {
                        // Only the title comes from the item; every other field of the menu item
                        // is fixed.
                        val menuItem: MenuItem = MenuItem.NonJsonMenuItemsFactory.createMenuItem(
                            title = businessObject.interpretedTitle ?: "",
                            url = "",
                            menuTypeInt = 6,
                            categoryId = 0,
                            sasEnabled = false,
                            inFeedEnabled = false,
                            titleHome = "",
                            menuTypeString = null
                        )
                        AbsModalActivityCommon.start(context, businessObject, menuItem)
                    } else if (caller is LiveVideoRedirectorHolder
                        && getPageFragmentHost is GetPageFragmentHost) {
                        getPageFragmentHost?.onOpenLiveRequest(this)
                    } else if (businessObject is NimApiItem) {
                        // ReplayHolder clicks on a NimApiItem are handled above, so only other
                        // NimApiItem clicks open the article screen.
                        AbsArticleActivityCommon.start(context, businessObject as Serializable)
                    } else if (businessObject is InFeed) {
                        outbrainProvider.onInFeedClicked(businessObject, extraBundle, context)
                    }
                }
            }

        }
    }

    override fun getTitle() = arguments?.getString("page_title")

    override fun getListBackgroundColor(): Int {
        return R.color.list_background_color_light_grey
    }

    private fun refreshLiveVideoRedirector() {
        // Sends the program as a payload to position 0, so only that row rebinds.
        recyclerView.adapter?.notifyItemChanged(0, currentProgram)
    }

    override fun isSwipeToRefreshEnabled() = true

    /**
     * Implemented by the hosting activity to open the live screen.
     */
    interface GetPageFragmentHost {
        fun onOpenLiveRequest(caller: Any)
    }

    companion object {
        fun newInstance(
            context: Context,
            pageUrl: String? = null,
            pageTitle: String? = null,
            enableRecommendations: Boolean = false,
            pageHeader: String? = null,
            adTarget: String? = null
        ): GetPageFragment {
            val configProvider = AbsApplication.getAppInstance().configProvider
            val fragment = GetPageFragment()
            val args = Bundle()
            // False for a null or empty URL; otherwise true only when the URL equals the
            // configured home page URL.
            val isHomePage =
                pageUrl != null && pageUrl.isNotEmpty() && pageUrl == configProvider.getHomePageUrl(
                    context
                )
            // Uses the same test against the live-video injection URL. It is stored as
            // "load_programs", which makes the fragment wait for a Program.
            val enableProgramUpdates =
                pageUrl != null && pageUrl.isNotEmpty() && pageUrl == configProvider.getLiveVideoInjectionUrlIfAny(context)

            args.putBoolean("enable_recommendations", enableRecommendations)
            args.putBoolean("is_home_page", isHomePage)
            args.putBoolean("load_programs", enableProgramUpdates)
            // Null values are not written, so later reads of these keys return null.
            pageUrl?.let { args.putString("page_url", it) }
            pageTitle?.let { args.putString("page_title", it) }
            adTarget?.let { args.putString("ad_target", it) }
            pageHeader?.let { args.putString("page_header", it) }
            fragment.arguments = args
            return fragment
        }
    }
}
