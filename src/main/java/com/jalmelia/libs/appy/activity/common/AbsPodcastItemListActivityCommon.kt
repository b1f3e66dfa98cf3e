/*
 * Opens a podcast channel's episode list. start puts the channel title, program title, channel URL
 * and an optional episode in the intent. onCreate reads them back into a header pane and an
 * episode pane, split by the podcast page ratio. Only the episode pane gets the URL and the
 * episode to play; the header gets just the two titles. The toolbar shows the channel title.
 */
package com.jalmelia.libs.appy.activity.common

import android.content.Context
import android.os.Bundle
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.activity.tablet.landscape.PodcastItemListActivityTabletLand
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.fragment.PodcastChannelHeaderFragment
import com.jalmelia.libs.appy.fragment.PodcastItemListFragment

/**
 * Audio: a podcast channel's header beside its episodes; itemToPlay (a link's episode) starts
 * playing once the episodes are loaded.
 */
abstract class AbsPodcastItemListActivityCommon : AbsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing title or URL becomes an empty string rather than null.
        val channelTitle = intent.getStringExtra(CHANNEL_TITLE_EXTRA) ?: ""
        val programTitle = intent.getStringExtra(PROGRAM_TITLE_EXTRA) ?: ""
        val channelUrl = intent.getStringExtra(CHANNEL_URL_EXTRA) ?: ""
        // This stays null when start was called without an episode: putExtra stores the null,
        // getStringExtra returns it, and the list fragment receives null.
        val itemToPlay = intent.getStringExtra(ITEM_TO_PLAY_EXTRA)
        showTwoPanes(AbsApplication.appInstance.configProvider.getPodcastPageSplitRatio(this),
            { PodcastChannelHeaderFragment.newInstance(channelTitle, programTitle) },
            { PodcastItemListFragment.newInstance(channelTitle, programTitle, channelUrl, itemToPlay) })
        setUpBackToolbar(channelTitle)
    }

    companion object {
        private const val CHANNEL_TITLE_EXTRA = "channelTitleExtra"
        private const val PROGRAM_TITLE_EXTRA = "programTitleExtra"
        private const val CHANNEL_URL_EXTRA = "channelUrlExtra"
        private const val ITEM_TO_PLAY_EXTRA = "itemToPlayExtra"

        /**
         * The first commit holds only the landscape screen of this pair: it is used on every tablet.
         */
        fun start(context: Context, channelTitle: String, programTitle: String, channelUrl: String, itemToPlay: String? = null) {
            context.startActivity(context.screenIntent(PodcastItemListActivityTabletLand::class.java)
                .putExtra(CHANNEL_TITLE_EXTRA, channelTitle)
                .putExtra(PROGRAM_TITLE_EXTRA, programTitle)
                .putExtra(CHANNEL_URL_EXTRA, channelUrl)
                .putExtra(ITEM_TO_PLAY_EXTRA, itemToPlay))
        }
    }
}
