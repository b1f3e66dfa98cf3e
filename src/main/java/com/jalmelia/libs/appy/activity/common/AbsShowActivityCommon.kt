/*
 * Opens a show's page from its id, its title and whether the podcasts tab is wanted. start writes
 * these three extras, and onCreate reads them back. It builds a header pane from the id and a tabs
 * pane from all three, split by the show page ratio from the config provider. The toolbar shows
 * the title.
 */
package com.jalmelia.libs.appy.activity.common

import android.content.Context
import android.os.Bundle
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.activity.tablet.ShowActivityTablet
import com.jalmelia.libs.appy.activity.tablet.landscape.ShowActivityTabletLand
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.fragment.ShowHeaderFragment
import com.jalmelia.libs.appy.fragment.ShowTabsFragment

/**
 * A show's page: its header beside its videos, articles and podcasts tabs.
 */
abstract class AbsShowActivityCommon : AbsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing id reads as 0 and a missing flag as false; both are passed on unchecked.
        val showId = intent.getIntExtra(SHOW_ID_EXTRA, 0)
        val title = intent.getStringExtra(TITLE_EXTRA) ?: ""
        val selectPodcastsTab = intent.getBooleanExtra(SELECT_PODCASTS_TAB_EXTRA, false)
        // With a ratio of 0.4, for example, the header gets weight 0.4 and the tabs 0.6 of the
        // row.
        showTwoPanes(AbsApplication.appInstance.configProvider.getShowPageSplitRatio(this),
            { ShowHeaderFragment.newInstance(showId) },
            { ShowTabsFragment.newInstance(showId, title, selectPodcastsTab) })
        setUpBackToolbar(title)
    }

    companion object {
        private const val SHOW_ID_EXTRA = "showIdExtra"
        private const val TITLE_EXTRA = "titleExtra"
        private const val SELECT_PODCASTS_TAB_EXTRA = "selectPodcastsTabExtra"

        fun start(context: Context, showId: Int, title: String, selectPodcastsTab: Boolean) {
            context.startActivity(context.screenIntent(
                context.tabletScreenClass(ShowActivityTablet::class.java, ShowActivityTabletLand::class.java))
                .putExtra(SHOW_ID_EXTRA, showId)
                .putExtra(TITLE_EXTRA, title)
                .putExtra(SELECT_PODCASTS_TAB_EXTRA, selectPodcastsTab))
        }
    }
}
