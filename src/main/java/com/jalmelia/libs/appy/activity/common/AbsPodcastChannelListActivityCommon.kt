/*
 * Opens a podcast program's screen from its title alone. start picks the tablet or
 * forced-landscape class and puts the title in the intent, and onCreate reads it back to build
 * both panes and the toolbar. The header and the channel list are each built from that same title,
 * split by the podcast page ratio from the app's config provider.
 */
package com.jalmelia.libs.appy.activity.common

import android.content.Context
import android.os.Bundle
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.activity.tablet.PodcastChannelListActivityTablet
import com.jalmelia.libs.appy.activity.tablet.landscape.PodcastChannelListActivityTabletLand
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.fragment.PodcastChannelListFragment
import com.jalmelia.libs.appy.fragment.PodcastProgramHeaderFragment

/**
 * Audio: a podcast program's header beside its channels.
 */
abstract class AbsPodcastChannelListActivityCommon : AbsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives an empty title, so the panes and the toolbar still get a non-null
        // string.
        val programTitle = intent.getStringExtra(PROGRAM_TITLE_EXTRA) ?: ""
        showTwoPanes(AbsApplication.appInstance.configProvider.getPodcastPageSplitRatio(this),
            { PodcastProgramHeaderFragment.newInstance(programTitle) },
            { PodcastChannelListFragment.newInstance(programTitle) })
        setUpBackToolbar(programTitle)
    }

    companion object {
        private const val PROGRAM_TITLE_EXTRA = "programTitleExtra"

        fun start(context: Context, programTitle: String) {
            val screenClass = context.tabletScreenClass(
                PodcastChannelListActivityTablet::class.java, PodcastChannelListActivityTabletLand::class.java)
            context.startActivity(context.screenIntent(screenClass).putExtra(PROGRAM_TITLE_EXTRA, programTitle))
        }
    }
}
