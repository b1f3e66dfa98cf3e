/*
 * Shows a show as swipeable tabs: onCreateView sets up a ViewPager, and each updateUiFromData
 * rebuilds the tab fragments from the Show and installs a fresh adapter over them. Videos,
 * articles and podcasts each get a tab only when the data provides them, always in that order.
 * pageTitles and pagerFragments are parallel lists, so the title at index i labels page i. An
 * argument set by newInstance can make the pager jump to the podcasts tab after a rebuild.
 */
package com.jalmelia.libs.appy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.fragment.base.AbsFragment
import com.jalmelia.libs.appy.fragment.base.AbsResourceFragment
import com.jalmelia.libs.appy.viewmodel.ShowViewModel
import com.jalmelia.libs.itineris.model.Show

class ShowTabsFragment : AbsResourceFragment<Show>() {
    private lateinit var viewPager: ViewPager

    private lateinit var pagerFragments: List<AbsFragment>
    /**
     * Both lists are lateinit and first assigned in updateTabs, so they must not be read before
     * data has arrived.
     */
    private lateinit var pageTitles: List<CharSequence>

    override fun getTitle(): String? {
        // Reads the title stored by newInstance; null when the fragment was created without
        // arguments.
        return arguments?.getString(PARAM_SHOW_TITLE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_show_tabs, container, false)
        viewPager = view.findViewById(R.id.showFragmentPager)
        // At most three tabs are ever added, so keeping three pages on each side alive means no
        // tab is destroyed while swiping.
        viewPager.offscreenPageLimit = 3
        return view
    }

    override fun getResourceViewModelImpl(): ShowViewModel {
        return ViewModelProviders.of(this).get(ShowViewModel::class.java)
    }

    override fun updateUiFromData(data: Show) {
        super.updateUiFromData(data)
        updateTabs(data)
    }

    override fun getBackgroundColorResId(): Int? {
        return R.color.background_color_default
    }

    private fun updateTabs(data: Show) {
        // Without context the tabs cannot be built, so the update is dropped.
        val context = this.context ?: return
        // The child fragment manager nests the tab fragments under this fragment rather than the
        // activity.
        val fragmentManager = childFragmentManager
        // Fetched once and applied to every tab that is built below.
        val errorAndLoadingGravity = configProvider.getErrorAndLoadingGravityForTabLists(context)

        // Reset first, so a repeated update replaces the previous tabs instead of appending to
        // them.
        pageTitles = emptyList()
        pagerFragments = emptyList()

        // The third argument is the program title only when isSasEnabled is set, and null
        // otherwise.
        val articleListTab = data.articlesCategory?.let { ArticleListFragment.newInstance(it.toInt(),
            data.isInFeedEnabled,
            if (data.isSasEnabled) data.programTitle else null,
            data.programTitle) }
        val videoListTab = data.videosCategory?.let { VideoListFragment.newInstance(it,
            data.isInFeedEnabled,
            if (data.isSasEnabled) data.programTitle else null,
            data.programTitle) }

        val podcastsTab: AbsFragment?
        podcastsTab = if (data.hasPodcasts) {
            val channelTitle = data.programSingleChannelTitle
            val channelUrl = data.programSingleChannelUrl
            if (channelTitle != null && channelUrl != null) {
                PodcastItemListFragment.newInstance(channelTitle, data.programTitle, channelUrl)
            } else {
                PodcastChannelListFragment.newInstance(data.programTitle)
            }
        } else {
            null
        }

        // The order of these three blocks sets the tab order; for a show with articles and
        // podcasts but no videos category, titles become [articles, podcasts] and podcasts sits at
        // position 1.
        if (videoListTab != null) {
            pageTitles = pageTitles + getString(R.string.show_tab_label_videos)
            pagerFragments = pagerFragments + videoListTab
            videoListTab.errorAndLoadingGravity = errorAndLoadingGravity
            videoListTab.isTabFragment = true
        }

        if (articleListTab != null) {
            pageTitles = pageTitles + getString(R.string.show_tab_label_articles)
            pagerFragments = pagerFragments + articleListTab
            articleListTab.errorAndLoadingGravity = errorAndLoadingGravity
            articleListTab.isTabFragment = true
        }

        if (podcastsTab != null) {
            pageTitles = pageTitles + getString(R.string.show_tab_label_podcasts)
            pagerFragments = pagerFragments + podcastsTab
            podcastsTab.errorAndLoadingGravity = errorAndLoadingGravity
            podcastsTab.isTabFragment = true
        }

        // A new adapter is built on every update, so the pager always reflects the lists just
        // assembled.
        viewPager.adapter = ReplayFragmentPagerAdapter(fragmentManager, pagerFragments, pageTitles)

        // Comparing with true treats missing arguments as false.
        val shouldSelectPodcastTab = arguments?.getBoolean(PARAM_SELECT_PODCAST_TAB, false) == true
        if (shouldSelectPodcastTab) {
            // indexOf returns -1 when no podcasts tab was added, since the list never holds null;
            // in the example above it returns 1.
            val podcastTabPosition = pagerFragments.indexOf(podcastsTab)
            if (podcastTabPosition != -1) {
                viewPager.setCurrentItem(podcastTabPosition, true)
            }
        }
    }

    /**
     * Serves pre-built fragments by position, so titleList must be at least as long as
     * fragmentList for every page to have a title.
     */
    class ReplayFragmentPagerAdapter(fragmentManager: FragmentManager,
                                     private val fragmentList: List<Fragment>,
                                     private val titleList: List<CharSequence>) : FragmentPagerAdapter(fragmentManager) {

        override fun getPageTitle(position: Int): CharSequence? = titleList[position]

        override fun getItem(position: Int): Fragment =  fragmentList[position]

        override fun getCount(): Int = fragmentList.size
    }

    companion object {
        /**
         * selectPodcastsTab defaults to false, so callers that omit it open on the first tab.
         */
        fun newInstance(showId: Int, showTitle: String, selectPodcastsTab: Boolean = false): ShowTabsFragment {
            val fragment = ShowTabsFragment()
            val arguments = Bundle()
            arguments.putString(PARAM_SHOW_TITLE, showTitle)
            arguments.putInt("show_id", showId)
            arguments.putBoolean(PARAM_SELECT_PODCAST_TAB, selectPodcastsTab)
            fragment.arguments = arguments
            return fragment
        }

        const val PARAM_SHOW_TITLE = "show_title"
        const val PARAM_SELECT_PODCAST_TAB = "select_podcast_tab"
    }
}
