/*
 * Turns a link's or push's slug, category and sub-category extras into the right podcast screen.
 * onCreate shows only a spinner, asks PodcastDeeplinkViewModel for data on a fresh creation and
 * observes its podcastLiveData. The value delivered decides which list screen starts, and the
 * activity finishes on every delivered value, whether found or not. getStartIntentForPush builds
 * the intent that carries those extras and marks it as launched from a push.
 */
package com.jalmelia.libs.appy.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.activity.common.AbsPodcastChannelListActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsPodcastItemListActivityCommon
import com.jalmelia.libs.appy.viewmodel.PodcastDeeplinkViewModel
import com.jalmelia.libs.itineris.model.PodcastChannel
import com.jalmelia.libs.itineris.model.PodcastProgram

/**
 * Opens the podcast link's screen, over the home screen that DeepLinkingHelper starts first: the
 * link's program (slug), channel (category) and episode (sub-category) are looked up through
 * PodcastDeeplinkViewModel. A found channel opens its episodes (playing the named episode), a
 * found program its channels (or its only channel's episodes); nothing found leaves the home.
 */
class PodcastDeeplinkActivity : AbsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(this))
        // Missing extras become an empty Bundle, so the reads below yield null and getData still
        // receives a bundle.
        val extras = intent.extras ?: Bundle()
        val programTitle = extras.getString(PROGRAM_TITLE_EXTRA)
        // An empty sub-category becomes null, so the episode list opens without an episode to
        // play.
        val itemToPlay = extras.getString(ITEM_TO_PLAY_EXTRA)?.takeIf { it.isNotEmpty() }
        val viewModel = ViewModelProviders.of(this).get(PodcastDeeplinkViewModel::class.java)
        viewModel.podcastLiveData.observe(this, Observer { podcast ->
            when (podcast) {
                is PodcastChannel ->
                    AbsPodcastItemListActivityCommon.start(this, podcast.title, programTitle ?: "", podcast.url, itemToPlay)
                is PodcastProgram ->
                    if (podcast.hasSingleChannel()) {
                        // A single-channel program skips the channel list, and no episode to play
                        // is passed on this path.
                        AbsPodcastItemListActivityCommon.start(this, podcast.getSingleChannelTitle(), podcast.title, podcast.getSingleChannelUrl())
                    } else {
                        AbsPodcastChannelListActivityCommon.start(this, podcast.title)
                    }
            }
            // Runs for every delivered value, including null or any other type, which starts
            // nothing and just leaves what lies beneath this screen.
            finish()
        })
        // A recreated activity does not ask again: the ViewModel survives and LiveData re-delivers
        // its current value to the new observer.
        if (savedInstanceState == null) viewModel.getData(extras)
    }

    companion object {
        private const val PROGRAM_TITLE_EXTRA = "program_title"
        private const val CHANNEL_TITLE_EXTRA = "channel_title"
        private const val ITEM_TO_PLAY_EXTRA = "item_to_play"

        fun getStartIntentForPush(context: Context, slug: String?, category: String?, subCategory: String?): Intent =
            Intent(context, PodcastDeeplinkActivity::class.java)
                .putExtra(PROGRAM_TITLE_EXTRA, slug)
                .putExtra(CHANNEL_TITLE_EXTRA, category)
                .putExtra(ITEM_TO_PLAY_EXTRA, subCategory)
                .putExtra(AbsActivity.LAUNCHED_FROM_PUSH_EXTRA, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
