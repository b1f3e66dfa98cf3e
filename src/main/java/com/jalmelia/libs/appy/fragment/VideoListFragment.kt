/*
 * A paged list screen for Video items, built by overriding hooks of AbsPagedListFragment.
 * newInstance packs category, ad target, page title and a recommendations flag into the arguments
 * bundle, and the title is read back from it both for getTitle and for an action bar update before
 * the base view is built. The fragment supplies its own view model, the two item comparisons, a
 * click listener and the conversion of each loaded slice of videos into row wrappers.
 */
package com.jalmelia.libs.appy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.jalmelia.libs.appy.activity.common.AbsArticleActivityCommon
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.fragment.base.AbsPagedListFragment
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.appy.recycler.wrapper.factory.WrappersFactory
import com.jalmelia.libs.appy.viewmodel.PagedVideoListViewModel
import com.jalmelia.libs.itineris.model.base.NimApiItem
import com.jalmelia.libs.itineris.model.recommendation.InFeed
import com.jalmelia.libs.itineris.model.video.Video
import java.io.Serializable

class VideoListFragment : AbsPagedListFragment<Video>() {

    /**
     * Returns null when there are no arguments or when newInstance got no pageTitle, because
     * putString stores the null value under the key.
     */
    override fun getTitle(): String? =
        arguments?.getString("page_title")

    companion object {

        // adTarget has no default, so callers must always pass it, even as null. The key strings
        // must match the reads elsewhere; "page_title" is read by getTitle and onCreateView below.
        fun newInstance(
        category: String,
        enableRecommendations: Boolean = false,
        adTarget: String?,
        pageTitle: String? = null
    ): VideoListFragment {
        val fragment = VideoListFragment()
        val args = Bundle()
        args.putString("category", category)
        args.putString("ad_target", adTarget)
        args.putString("page_title", pageTitle)
        args.putBoolean("enable_recommendations", enableRecommendations)
        fragment.arguments = args
        return fragment
    }
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The action bar update is requested only when a title was stored; without one, nothing is
        // requested.
        arguments?.getString("page_title")?.let { requestActionBarUpdate(it, false) }
        return super.onCreateView(layoutInflater, container, savedInstanceState)
    }

    override fun refreshImpl() {
        // The paged adapter is reset before the base refresh runs, so the reset always precedes
        // whatever the base refresh does.
        pagedAdapter.reset()
        super.refreshImpl()
    }

    /**
     * ViewModelProviders.of(this) scopes the model to this fragment, so the same instance is
     * returned across configuration changes of this fragment.
     */
    override fun getPagedViewModelImpl(): PagedVideoListViewModel =
        ViewModelProviders.of(this).get(PagedVideoListViewModel::class.java)

    override fun areContentIdentical(oldItem: Video, newItem: Video) =
        oldItem.equals(newItem)

    /**
     * Identity compares only id, while content equality above uses Video.equals. Two videos with
     * the same id but different fields therefore count as one item whose content changed.
     */
    override fun areItemIdentical(oldItem: Video, newItem: Video) =
        oldItem.id == newItem.id

    override fun getRecyclerEventsListener(): RecyclerEventListener =
        object : RecyclerEventListener {
        override fun onRecyclerItemClick(caller: Any, businessObject: Any, extraBundle: Bundle?) {
            // Clicks are dropped when the fragment has no context, and the when has no else
            // branch, so business objects that are neither NimApiItem nor InFeed are ignored.
            context?.let {
                when (businessObject) {
                    is NimApiItem -> AbsArticleActivityCommon.start(it, businessObject as Serializable)

                    is InFeed -> {
                        // InFeed clicks go to the application-wide provider together with the
                        // extra bundle from the click.
                        val outbrainProvider = AbsApplication.getAppInstance().outbrainProvider

                        outbrainProvider.onInFeedClicked(businessObject, extraBundle, it)
                    }
                }
            }
        }
    }

    /**
     * recyclerView.context and width are read at call time. Before layout the width can be 0, and
     * it is passed on unchanged; fromIndex is forwarded as given.
     */
    override fun getWrappersFromData(list: List<Video>?, fromIndex: Int): List<AbsWrapper<Video>> {
        return WrappersFactory.getWrappers(
            recyclerView.context, list, listAdsManager, isReallyVisible, fromIndex, recyclerView.width, configProvider.useBigImage(
                recyclerView.context
            ),useGridMode())
    }
}
