/*
 * Shows a live radio screen as a list: a top slider of shows, a live player item and, when the
 * live has a poll, a separator and a poll item. Results from LiveAudioViewModel arrive one at a
 * time through updateUiFromData. createWrappersImpl stores each result in the matching field and
 * builds the list only once the show list, program, stream URL and poll item are all present.
 * Player state updates arrive as LiveAudioState and are pushed to the player item at adapter
 * position 1 as a change payload. Auto-play is tried from both onResume and onMandatoryDataLoaded,
 * and it runs when the data is ready and the host was launched from a push.
 */
package com.jalmelia.libs.appy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.common.AbsArticleActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsShowActivityCommon
import com.jalmelia.libs.appy.fragment.base.AbsListMultipleSourceFragment
import com.jalmelia.libs.appy.helper.DimensionHelper
import com.jalmelia.libs.appy.helper.GetPageFragmentWrapperFactory
import com.jalmelia.libs.appy.recycler.adapter.WrapperAdapter
import com.jalmelia.libs.appy.recycler.holder.PollHolder
import com.jalmelia.libs.appy.recycler.holder.SliderShowItemHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.appy.recycler.wrapper.LiveAudioPollSeparatorWrapper
import com.jalmelia.libs.appy.recycler.wrapper.LiveAudioPollWrapper
import com.jalmelia.libs.appy.recycler.wrapper.LiveAudioWrapper
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.appy.viewmodel.LiveAudioViewModel
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.appy.vo.Status
import com.jalmelia.libs.itineris.model.Program
import com.jalmelia.libs.itineris.model.Show
import com.jalmelia.libs.itineris.model.page.Item
import com.jalmelia.libs.wavy.AudioHelper
import com.jalmelia.libs.wavy.model.AudioModelFactory
import com.jalmelia.libs.wavy.model.base.AudioState
import com.jalmelia.libs.wavy.model.live.LiveAudioState
import java.util.LinkedList

class LiveAudioPlayerFragment : AbsListMultipleSourceFragment() {

    /**
     * Filled from a Resource whose data is a non-empty list starting with a Show; an empty list
     * matches no branch and leaves this null.
     */
    private var showList: List<Show>? = null
    private var currentProgram: Program? = null
    private var audioLiveUrl: String? = null
    private var audioLivePoll: Item? = null

    /**
     * Last player state received; it is passed as the change payload whenever the player item is
     * refreshed.
     */
    private var liveAudioState: AudioState = AudioState.STOPPED

    /**
     * Covers data that finished loading before the fragment resumed; autoPlayIfAny clears the push
     * flag, so a later resume does not start playback again.
     */
    override fun onResume() {
        super.onResume()
        autoPlayIfAny()
    }

    override fun updateUiFromData(data: Any?) {
        super.updateUiFromData(data)

        if (data is LiveAudioState) {
            liveAudioState = data.state
            refreshLiveAudioItem()
        } else if (data is Resource<*>) {
            if (data.status == Status.SUCCESS) {
                val responseData = data.data
                // A Program that arrives after the first one rebuilds the wrappers but only
                // refreshes the player item, so the list is not redrawn. The first Program falls
                // through so that createWrappersImpl can store it.
                val isProgramUpdate = responseData is Program && currentProgram != null
                // isProgramUpdate must be read before this call, because createWrappersImpl sets
                // currentProgram from this same data. The result stays empty until all four
                // sources are present, so nothing reaches the adapter before then.
                val wrappers = createWrappersImpl(data)
                if (wrappers.isNotEmpty()) {
                    @Suppress("UNCHECKED_CAST")
                    val wrapperAdapter = recyclerView.adapter as WrapperAdapter<Any?>
                    @Suppress("UNCHECKED_CAST")
                    wrapperAdapter.setWrappers(wrappers as List<AbsWrapper<Any?>>)

                    // Position 1 is the player item, right after the top slider at 0.
                    if (isProgramUpdate) wrapperAdapter.notifyItemChanged(1) else wrapperAdapter.notifyDataSetChanged()
                }
                // Sends a second change for position 1 that carries the stored liveAudioState as
                // payload. This runs even when wrappers came back empty, since isProgramUpdate
                // only needs a previous program.
                if (isProgramUpdate) refreshLiveAudioItem()
            }
        }
    }

    /**
     * Routes each result by its data type into one field, then builds the whole list from all
     * stored values, not just this result. Example: a String result stores the stream URL; if the
     * shows, program and poll are already stored, the list becomes slider, player item and, when
     * the poll type is not 111, separator and poll.
     */
    override fun createWrappersImpl(data: Any?): List<AbsWrapper<*>> {
        val wrappers = LinkedList<AbsWrapper<*>>()

        if (data is Resource<*>) {
            val responseData = data.data
            if (responseData is List<*> && responseData.isNotEmpty()) {
                // Only the first element is checked to decide whether the list holds shows.
                if (responseData[0] is Show) {
                    @Suppress("UNCHECKED_CAST")
                    showList = responseData as List<Show>
                }
            } else if (responseData is Program) {
                currentProgram = responseData
            } else if (responseData is String) {
                audioLiveUrl = responseData
            } else if (responseData is Item) {
                audioLivePoll = responseData
            }

            if (isDataReady()) {
                // Index 0; the player item added next lands at index 1, which updateUiFromData and
                // refreshLiveAudioItem rely on.
                wrappers.add(GetPageFragmentWrapperFactory.getHomeTopSliderWrapper(showList!!))

                // Item type 111 means the live has no poll
                val optimalHeight: Int? = if (configProvider.isLiveAudioItemOptimalHeightEnabled(activity!!)) {
                    getOptimalLiveItemHeight(audioLivePoll!!.type != 111)
                } else null

                val wrapper = LiveAudioWrapper(currentProgram, audioLiveUrl!!, optimalHeight)

                wrappers.add(wrapper)

                if (audioLivePoll!!.type != 111) {
                    wrappers.add(LiveAudioPollSeparatorWrapper(null))
                    wrappers.add(LiveAudioPollWrapper(audioLivePoll!!))
                }

                // Called on every result that arrives after the data is ready, not only the first,
                // so autoPlayIfAny runs again each time.
                onMandatoryDataLoaded()
            }
        }

        return wrappers
    }

    override fun onMandatoryDataLoaded() {
        super.onMandatoryDataLoaded()
        autoPlayIfAny()
    }

    /**
     * Scoped to this fragment, so the same view model is returned for it across configuration
     * changes.
     */
    override fun getMultipleDataSourceViewModelImpl(): LiveAudioViewModel {
        return ViewModelProviders.of(this).get(LiveAudioViewModel::class.java)
    }

    override fun getRecyclerEventsListener(): RecyclerEventListener {
        return object : RecyclerEventListener {
            /**
             * Slider items open the show page and poll items open the poll as an article. Nothing
             * happens when activity is null.
             */
            override fun onRecyclerItemClick(caller: Any, businessObject: Any, extraBundle: Bundle?) {
                activity?.let {
                    if (caller is SliderShowItemHolder) {
                        val show = businessObject as Show
                        val uid = show.id
                        val title = show.programTitle
                        AbsShowActivityCommon.start(it, uid, title, false)
                    } else if (caller is PollHolder) {
                        if (businessObject is Item) {
                            AbsArticleActivityCommon.start(it, businessObject)
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(layoutInflater, container, savedInstanceState)

        // Prevent flickering on item change (due to change animation)
        val itemAnimator = recyclerView.itemAnimator
        if (itemAnimator is SimpleItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
        }

        return view
    }

    override fun getTitle(): String? {
        return arguments?.getString(PARAM_TITLE)
    }

    @ColorRes
    override fun getBackgroundColorResId(): Int? {
        return R.color.primary
    }

    /**
     * Example: a recycler height of 1600 px with slider plus margins of 400 px leaves 1200 px.
     * With a poll this gives 1200 × 0.8 = 960; without one it gives 1200 × 0.95 = 1140. toInt
     * truncates any fraction.
     */
    private fun getOptimalLiveItemHeight(hasPoll: Boolean): Int {
        // Space left once the top slider and its margins are removed
        val marginHeight = DimensionHelper.getDimensionPixelSize(context!!, R.dimen.slider_show_item_size) +
                DimensionHelper.getDimensionPixelSize(context!!, R.dimen.slider_show_margin_top) +
                DimensionHelper.getDimensionPixelSize(context!!, R.dimen.slider_show_margin_bottom)

        val height = (recyclerView.height - marginHeight) * (if (hasPoll) LIVE_AUDIO_ITEM_SMALLER_HEIGHT_RATIO else LIVE_AUDIO_ITEM_HEIGHT_RATIO)
        return height.toInt()
    }

    private fun refreshLiveAudioItem() {
        // Does nothing if no adapter is set. The payload lets the holder receive a partial update
        // instead of a full rebind.
        recyclerView.adapter?.notifyItemChanged(1, liveAudioState)
    }

    /**
     * Nothing happens while fragmentHost is null. The flag is cleared before playing, so a later
     * resume or reload does not start playback again.
     */
    private fun autoPlayIfAny() {
        fragmentHost?.apply {
            if (isHostLaunchedFromPush() && isDataReady()) {
                resetHostLaunchedFromPushFlag()
                playAudio()
            }
        }
    }

    private fun playAudio() {
        // Both the URL and the program's title and image feed the track, so each is checked again
        // here.
        if (context != null && audioLiveUrl != null && currentProgram != null) {
            val liveAudioTrack = AudioModelFactory.createLiveAudioTrack(audioLiveUrl!!, currentProgram!!.title, currentProgram!!.image)
            AudioHelper.playLive(context!!, liveAudioTrack)
        }
    }

    /**
     * The poll item is required even when the live has no poll, because its type decides whether
     * the poll rows are added.
     */
    private fun isDataReady(): Boolean {
        return currentProgram != null && showList != null && audioLiveUrl != null && audioLivePoll != null
    }

    override fun isSwipeToRefreshEnabled(): Boolean {
        return true
    }

    companion object {
        private const val LIVE_AUDIO_ITEM_SMALLER_HEIGHT_RATIO = 0.8f
        private const val LIVE_AUDIO_ITEM_HEIGHT_RATIO = 0.95f
        private const val PARAM_TITLE = "title"

        /**
         * A null title is not stored, so getTitle returns null.
         */
        fun newInstance(title: String? = null): LiveAudioPlayerFragment {
            val fragment = LiveAudioPlayerFragment()

            val args = Bundle()

            if (title != null) {
                args.putString(PARAM_TITLE, title)
            }

            fragment.arguments = args
            return fragment
        }
    }
}
