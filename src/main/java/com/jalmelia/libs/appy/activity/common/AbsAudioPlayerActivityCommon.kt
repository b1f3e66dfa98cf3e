package com.jalmelia.libs.appy.activity.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.activity.tablet.AudioPlayerActivityTablet
import com.jalmelia.libs.appy.activity.tablet.landscape.AudioPlayerActivityTabletLand
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.fragment.LiveAudioPlayerFragment
import com.jalmelia.libs.appy.fragment.PodcastChannelHeaderFragment
import com.jalmelia.libs.appy.fragment.PodcastItemListFragment
import com.jalmelia.libs.wavy.AudioHelper

/**
 * The full audio player, opened from the mini player and the player notification: the playing
 * podcast's channel (header and episodes, the playing one marked) when a podcast is asked for and
 * known, else the live radio player.
 */
abstract class AbsAudioPlayerActivityCommon : AbsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val channelTitle = AudioHelper.getCurrentPodcastChannelTitle()
        val programTitle = AudioHelper.getCurrentPodcastProgramTitle()
        // Both titles must be known. Otherwise the live player opens even when a podcast was asked
        // for.
        if (intent.getBooleanExtra(PLAYING_PODCAST_EXTRA, false) && channelTitle != null && programTitle != null) {
            // The split of the two panes comes from the remote configuration.
            showTwoPanes(AbsApplication.appInstance.configProvider.getPodcastPageSplitRatio(this),
                { PodcastChannelHeaderFragment.newInstance(channelTitle, programTitle) },
                // The channel's feed URL is not kept with the playing track.
                { PodcastItemListFragment.newInstance(channelTitle, programTitle, "") })
            // The toolbar shows the playing channel's title.
            setUpBackToolbar(channelTitle)
        } else {
            setContentView(R.layout.activity_fragment_host)
            setUpBackToolbar()
            showFragmentIfNone { LiveAudioPlayerFragment.newInstance() }
        }
    }

    companion object {
        private const val PLAYING_PODCAST_EXTRA = "playingPodcastExtra"

        fun getStartIntent(context: Context, playingPodcast: Boolean): Intent {
            val screenClass = context.tabletScreenClass(AudioPlayerActivityTablet::class.java, AudioPlayerActivityTabletLand::class.java)
            return context.screenIntent(screenClass).putExtra(PLAYING_PODCAST_EXTRA, playingPodcast)
        }
    }
}
