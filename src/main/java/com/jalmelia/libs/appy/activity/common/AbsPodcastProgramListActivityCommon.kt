/*
 * Shows the podcast programs in a single fragment host. start chooses the tablet or
 * forced-landscape class and passes an optional title, which onCreate gives to both the toolbar
 * and the list fragment.
 */
package com.jalmelia.libs.appy.activity.common

import android.content.Context
import android.os.Bundle
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.activity.tablet.PodcastProgramListActivityTablet
import com.jalmelia.libs.appy.activity.tablet.landscape.PodcastProgramListActivityTabletLand
import com.jalmelia.libs.appy.fragment.PodcastProgramListFragment

/**
 * Audio: the podcast programs (menu item type 13).
 */
abstract class AbsPodcastProgramListActivityCommon : AbsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        // Unlike the other podcast screens, a missing title stays null here. setUpBackToolbar then
        // sets no title, while a title of "" would set an empty one.
        val title = intent.getStringExtra(TITLE_EXTRA)
        setUpBackToolbar(title)
        showFragmentIfNone { PodcastProgramListFragment.newInstance(title) }
    }

    companion object {
        private const val TITLE_EXTRA = "titleExtra"

        fun start(context: Context, title: String?) {
            val screenClass = context.tabletScreenClass(
                PodcastProgramListActivityTablet::class.java, PodcastProgramListActivityTabletLand::class.java)
            context.startActivity(context.screenIntent(screenClass).putExtra(TITLE_EXTRA, title))
        }
    }
}
