/*
 * Paged list of articles, configured through the arguments that newInstance sets: category, ad
 * target, page title and the recommendations flag. Data comes from PagedArticleListViewModel
 * through the base paged fragment, which compares rows by id in areItemIdentical and by full
 * equality in areContentIdentical. Each page of articles becomes row wrappers via
 * getWrappersFromData. Clicks go through the returned listener: API items open an article screen,
 * and in-feed recommendations are handed to the application's outbrain provider.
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
import com.jalmelia.libs.appy.viewmodel.PagedArticleListViewModel
import com.jalmelia.libs.itineris.model.article.Article
import com.jalmelia.libs.itineris.model.base.NimApiItem
import com.jalmelia.libs.itineris.model.recommendation.InFeed

class ArticleListFragment : AbsPagedListFragment<Article>() {

    override fun getTitle(): String? {
        // Same argument that onCreateView uses for the action bar; it is null when the fragment
        // was built without a page title.
        return arguments?.getString("page_title")
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The action bar is updated only when a title was given, while the base view creation runs
        // either way.
        arguments?.getString("page_title")?.let {
            requestActionBarUpdate(it, false)
        }

        return super.onCreateView(layoutInflater, container, savedInstanceState)
    }

    override fun refreshImpl() {
        pagedAdapter.reset()

        super.refreshImpl()
    }

    override fun getPagedViewModelImpl(): PagedArticleListViewModel {
        return ViewModelProviders.of(this).get(PagedArticleListViewModel::class.java)
    }

    override fun areContentIdentical(oldItem: Article, newItem: Article): Boolean {
        // Full equality of two articles, paired with the id check below.
        return oldItem == newItem
    }

    override fun areItemIdentical(oldItem: Article, newItem: Article): Boolean {
        // Two articles count as the same row when their ids match, even if other fields differ.
        return oldItem.id == newItem.id
    }

    override fun getRecyclerEventsListener(): RecyclerEventListener {
        return object : RecyclerEventListener {
            override fun onRecyclerItemClick(caller: Any, businessObject: Any, extraBundle: Bundle?) {
                // Clicks are dropped when the fragment has no context, and any object that is
                // neither a NimApiItem nor an InFeed is ignored.
                context?.let {
                    if (businessObject is NimApiItem) {
                        AbsArticleActivityCommon.start(it, businessObject)
                    } else if (businessObject is InFeed) {
                        AbsApplication.getAppInstance()
                            .outbrainProvider.onInFeedClicked(businessObject, extraBundle, it)
                    }
                }
            }
        }
    }

    override fun getWrappersFromData(list: List<out Article>?, fromIndex: Int): List<AbsWrapper<Article>> {
        // Each wrapper set is built from the recycler's context and current width, the ad manager,
        // the visibility state and the big-image and grid settings; fromIndex is passed through
        // unchanged.
        return WrappersFactory.getWrappers(
            recyclerView.context, list, listAdsManager, isReallyVisible, fromIndex, recyclerView.width,
            configProvider.useBigImage(recyclerView.context), useGridMode()
        )
    }

    companion object {
        /**
         * adTarget has no default, so keeping enableRecommendations at false while skipping it
         * needs named arguments; null adTarget and pageTitle values are stored as they are.
         */
        fun newInstance(category: Int, enableRecommendations: Boolean = false, adTarget: String?, pageTitle: String? = null): ArticleListFragment {
            val fragment = ArticleListFragment()

            val args = Bundle()
            args.putInt("category", category)
            args.putString("ad_target", adTarget)
            args.putString("page_title", pageTitle)
            args.putBoolean("enable_recommendations", enableRecommendations)
            fragment.arguments = args

            return fragment
        }
    }
}
