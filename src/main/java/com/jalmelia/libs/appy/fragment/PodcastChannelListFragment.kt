/*
 * Lists the podcast channels of one program, loaded by PodcastChannelListViewModel, and opens a
 * channel's item list when it is tapped. The program title given to newInstance is stored in the
 * arguments, and getTitle reads it back as the screen title. The base list fragment turns each
 * loaded list into wrappers through createWrappersImpl.
 */
package com.jalmelia.libs.appy.fragment

import android.os.Bundle

import androidx.lifecycle.ViewModelProviders

import com.jalmelia.libs.appy.activity.common.AbsPodcastItemListActivityCommon
import com.jalmelia.libs.appy.fragment.base.AbsAdapterListResourceFragment
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.appy.recycler.wrapper.PodcastChannelWrapper
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.appy.viewmodel.PodcastChannelListViewModel
import com.jalmelia.libs.itineris.model.PodcastChannel

import java.util.LinkedList

class PodcastChannelListFragment : AbsAdapterListResourceFragment<List<PodcastChannel>>() {

    override fun createWrappersImpl(data: List<PodcastChannel>): List<AbsWrapper<PodcastChannel>> {
        // Builds one PodcastChannelWrapper per channel, in input order. A LinkedList is returned,
        // so reaching an item by index takes linear time.
        val wrappers = LinkedList<AbsWrapper<PodcastChannel>>()

        for (podcastChannel in data) {
            wrappers.add(PodcastChannelWrapper(podcastChannel))
        }

        return wrappers
    }

    override fun getTitle(): String? {
        return arguments?.getString("program_title")
    }

    override fun getResourceViewModelImpl(): PodcastChannelListViewModel {
        return ViewModelProviders.of(this).get(PodcastChannelListViewModel::class.java)
    }

    override fun getRecyclerEventsListener(): RecyclerEventListener {
        return object : RecyclerEventListener {
            override fun onRecyclerItemClick(caller: Any, businessObject: Any, extraBundle: Bundle?) {
                // Without a context the click is ignored.
                val context = this@PodcastChannelListFragment.context ?: return

                if (businessObject is PodcastChannel) {
                    // Passes the channel's title, its parent program title and its url. Clicks on
                    // any other kind of business object are ignored.
                    AbsPodcastItemListActivityCommon.start(context, businessObject.title, businessObject.parentProgramTitle, businessObject.url)
                }
            }
        }
    }

    companion object {
        fun newInstance(programTitle: String): PodcastChannelListFragment {
            val fragment = PodcastChannelListFragment()

            val args = Bundle()

            // This is the same "program_title" key that getTitle reads.
            args.putString("program_title", programTitle)
            fragment.arguments = args

            return fragment
        }
    }

}
