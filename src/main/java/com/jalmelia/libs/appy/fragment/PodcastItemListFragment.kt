/*
 * Shows the episodes of one podcast channel as a list and drives playback through AudioHelper when
 * an episode is clicked. updateUiFromData is the entry point. A loaded channel rebuilds the rows
 * through createWrappersImpl, which also stores the channel in currentPodcastChannel, and then may
 * auto-play the episode named by the "item_to_play" argument. Audio-state updates refresh the
 * selected row, and track changes move the selection to the matching episode. Playback and track
 * matching do nothing until a channel has been stored, and the titles they need come from the
 * arguments written in newInstance.
 */
package com.jalmelia.libs.appy.fragment

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.fragment.base.AbsListMultipleSourceFragment
import com.jalmelia.libs.appy.helper.PodcastHelper
import com.jalmelia.libs.appy.recycler.adapter.WrapperAdapter
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.appy.recycler.wrapper.PodcastItemWrapper
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.appy.viewmodel.PodcastItemListViewModel
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.PodcastChannel
import com.jalmelia.libs.itineris.model.local.PodcastItem
import com.jalmelia.libs.wavy.AudioHelper
import com.jalmelia.libs.wavy.model.AudioModelFactory
import com.jalmelia.libs.wavy.model.base.AudioState
import com.jalmelia.libs.wavy.model.base.AudioTrack
import com.jalmelia.libs.wavy.model.podcast.PodcastAudioState

import java.util.LinkedList

class PodcastItemListFragment : AbsListMultipleSourceFragment() {

    /**
     * Null until createWrappersImpl receives a PodcastChannel. Playback, auto-play and track
     * matching read it, so they stay inactive before the first load.
     */
    private var currentPodcastChannel : PodcastChannel?= null

    /**
     * init
     */

    companion object {
        /**
         * The argument keys written here are read back under the same strings by the getters,
         * updatePlayback and autoPlayPodcastIfAny, so a renamed key must change in every place. A
         * null itemToPlay is stored as null, which autoPlayPodcastIfAny treats as nothing to play.
         */
        fun newInstance(channelTitle: String, programTitle: String, channelUrl: String, itemToPlay: String? = null)
                : PodcastItemListFragment {
            val fragment = PodcastItemListFragment()
            val args = Bundle()
            args.putString("channel_title", channelTitle)
            args.putString("program_title", programTitle)
            args.putString("item_to_play", itemToPlay)
            args.putString("channel_url", channelUrl)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * updates
     */

    override fun updateUiFromData(data: Any?) {
        super.updateUiFromData(data)

        // Any other data type is ignored. So is a Resource whose data is not a PodcastChannel,
        // such as one still carrying null data.
        when (data) {
            is Resource<*> -> {
                when (data.data) {
                    is PodcastChannel -> {
                        // Order matters: updateWrappers stores the new channel through
                        // createWrappersImpl, and autoPlayPodcastIfAny searches that channel.
                        // Swapping the two calls would search a stale or null channel.
                        updateWrappers(data.data)
                        autoPlayPodcastIfAny()
                        onMandatoryDataLoaded()
                    }
                }
            }
            is PodcastAudioState -> {
                updatePodcastAudioState(data)
            }
            is AudioTrack -> {
                updatePodcastTrack(data)
            }
        }
    }

    /**
     * impl
     */

    override fun createAdapterImpl(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        val adapter = super.createAdapterImpl() as WrapperAdapter<Any>
        // Clicks do not move the selection; the selected row is set instead by updatePodcastTrack
        // from the playing track.
        adapter.enableOnClickSelection = false
        return adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    override fun createWrappersImpl(data: Any?): List<AbsWrapper<*>> {
        // Returns an empty list for non-channel data or a channel with null items.
        // currentPodcastChannel changes only in the channel case.
        val wrappers : MutableList<AbsWrapper<*>> = LinkedList()

        when (data) {
            is PodcastChannel -> {
                currentPodcastChannel = data
                currentPodcastChannel?.podcastItems?.forEach {
                    wrappers.add(PodcastItemWrapper(it))
                }
            }
        }

        return wrappers
    }

    /**
     * ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives
     * configuration changes but is not shared with the activity.
     */
    override fun getMultipleDataSourceViewModelImpl(): PodcastItemListViewModel {
        return ViewModelProviders.of(this).get(PodcastItemListViewModel::class.java)
    }

    //region Overriden methods - RecyclerEventListener

    override fun getRecyclerEventsListener(): RecyclerEventListener {
        return object: RecyclerEventListener {
            /**
             * Clicks on anything but a PodcastItem are ignored, as are clicks while the fragment
             * has no context.
             */
            override fun onRecyclerItemClick(caller: Any, businessObject: Any, extraBundle: Bundle?) {
                context?.let {
                    if(businessObject is PodcastItem) {
                        updatePlayback(it, businessObject)
                    }
                }
            }
        }
    }

    //endregion Overriden methods - RecyclerEventListener

    override fun getBackgroundColorResId(): Int? {
        return R.color.background_color_default
    }

    override fun getTitle(): String? {
        return channelTitle
    }

    /**
     * misc
     */

    val programTitle: String?
        get() {
            return arguments?.getString("program_title")
        }

    val channelTitle: String?
        get() {
            return arguments?.getString("channel_title")
        }

    val channelUrl: String?
        get() {
            return arguments?.getString("channel_url")
        }

    /**
     * Does nothing unless both title arguments and a loaded channel exist. For the episode
     * AudioHelper already holds (same URL), a playing or preparing one is paused, or stopped when
     * hasPodcast is false; a paused one resumes; a stopped one starts again; other states are
     * ignored. A different episode always starts, with the whole channel as its playlist.
     */
    private fun updatePlayback(context: Context, podcastItem: PodcastItem) {
        val channelTitle = arguments?.getString("channel_title")
        val programTitle = arguments?.getString("program_title")
        val currentState = AudioHelper.getCurrentAudioState()

        if (channelTitle != null && programTitle != null && currentPodcastChannel != null) {
            if (AudioHelper.isSamePodcast(podcastItem.url)) {
                when (currentState) {
                    AudioState.PLAYING, AudioState.PREPARING -> {
                        if (AudioHelper.hasPodcast()) {
                            AudioHelper.pause(context)
                        } else {
                            AudioHelper.stop(context)
                        }
                    }

                    AudioState.PAUSED -> {
                        AudioHelper.resume(context)
                    }

                    AudioState.STOPPED -> {
                        // A stopped current episode is restarted with the same track and playlist
                        // construction as the different-episode branch below.
                        AudioHelper.playPodcast(context,
                            AudioModelFactory.createPodcastAudioTrack(programTitle, currentPodcastChannel?.title,
                                podcastItem.title, podcastItem.url, podcastItem.durationMs, podcastItem.link, podcastItem.imageUrl),
                            PodcastHelper.createAudioPlaylistFromPodcastItems(programTitle, currentPodcastChannel?.title, currentPodcastChannel!!.podcastItems!!),
                            true)
                    }

                    else -> {
                    }
                }
            } else {
                // A new episode replaces whatever is playing, and the playlist is built from every
                // item of the current channel.
                AudioHelper.playPodcast(context,
                    AudioModelFactory.createPodcastAudioTrack(programTitle, currentPodcastChannel?.title,
                        podcastItem.title, podcastItem.url, podcastItem.durationMs, podcastItem.link, podcastItem.imageUrl),
                    PodcastHelper.createAudioPlaylistFromPodcastItems(programTitle, currentPodcastChannel?.title, currentPodcastChannel!!.podcastItems!!),
                    true)
            }
        }
    }

    /**
     * The match is a substring test on guid, and the first item in list order wins. For example,
     * "ep-1" also matches a guid "feed-ep-12" if that item comes first.
     */
    private fun autoPlayPodcastIfAny() {
        val podcastAudioToPlay = arguments?.getString("item_to_play")
        if (!podcastAudioToPlay.isNullOrEmpty()) {
            // only the first item whose guid matches is played
            currentPodcastChannel?.podcastItems?.find { it.guid?.contains(podcastAudioToPlay) == true }?.let { podcastItem ->
                val alreadyPlaying = AudioHelper.isSamePodcast(podcastItem.url) &&
                        (AudioHelper.isPlaying() || AudioHelper.isPreparing())
                // Without this check, a reload of the same channel would call updatePlayback on
                // the playing episode, and updatePlayback would pause it.
                if (!alreadyPlaying) {
                    context?.let { ctx -> updatePlayback(ctx, podcastItem) }
                }
            }
        }
    }

    /**
     * Replaces every row and redraws the whole list. The casts rely on the adapter being the
     * WrapperAdapter from createAdapterImpl.
     */
    private fun updateWrappers(data: Any?) {
        (recyclerView.adapter as WrapperAdapter<Any?>).setWrappers(createWrappersImpl(data) as List<AbsWrapper<Any?>>)
        recyclerView.adapter?.notifyDataSetChanged()
    }

    private fun updatePodcastAudioState(audioState: PodcastAudioState) {
        val adapter = recyclerView.adapter as WrapperAdapter<*>?
        val selectedPosition = adapter?.selectedPosition
        if (selectedPosition != null) {
            // The notify runs later on the view's message queue, not during this call. The state
            // goes in as the change payload for the selected row only, and nothing is updated when
            // no row is selected.
            recyclerView.post {
                adapter.notifyItemChanged(selectedPosition, audioState)
            }
        }
    }

    private fun updatePodcastTrack(podcastTrack: AudioTrack) {
        context?.let {
            val adapter = recyclerView.adapter as WrapperAdapter<*>?

            if (adapter != null && currentPodcastChannel != null && podcastTrack.url != null) {
                // Matches by URL, taking the first equal item. A result of -1 means the track is
                // not in this channel, and the selection is left unchanged.
                val position = currentPodcastChannel?.podcastItems!!.indexOfFirst { it.url == podcastTrack.url }

                if (position > -1) {
                    adapter.updateSelectedPosition(position)
                }
            }
        }
    }

}
