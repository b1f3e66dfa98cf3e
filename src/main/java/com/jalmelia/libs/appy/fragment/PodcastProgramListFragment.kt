/*
 * Lists podcast programs and opens one of three screens when a program is clicked. The list comes
 * from a fragment-scoped PodcastProgramListViewModel through the base resource fragment, which
 * hands it to createWrappersImpl. That method turns it into one PodcastProgramWrapper per program,
 * in list order. The screen title is the optional "title" argument set in newInstance.
 */
package com.jalmelia.libs.appy.fragment

import android.os.Bundle

import androidx.lifecycle.ViewModelProviders

import com.jalmelia.libs.appy.activity.common.AbsPodcastChannelListActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsPodcastItemListActivityCommon
import com.jalmelia.libs.appy.activity.common.AbsShowActivityCommon
import com.jalmelia.libs.appy.fragment.base.AbsAdapterListResourceFragment
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.appy.recycler.wrapper.PodcastProgramWrapper
import com.jalmelia.libs.appy.recycler.wrapper.base.AbsWrapper
import com.jalmelia.libs.appy.viewmodel.PodcastProgramListViewModel
import com.jalmelia.libs.itineris.model.PodcastProgram

import java.util.LinkedList

class PodcastProgramListFragment : AbsAdapterListResourceFragment<List<PodcastProgram>>() {

    companion object {
        fun newInstance(title: String? = null): PodcastProgramListFragment {
            val fragment = PodcastProgramListFragment()
            val args = Bundle()
            // When no title is given the key is left unset, and getTitle then returns null.
            if (title != null) {
                args.putString("title", title)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * misc
     */

    override fun getTitle(): String? {
        return arguments?.getString("title")
    }

    /**
     * impl
     */

    override fun createWrappersImpl(data: List<PodcastProgram>): List<AbsWrapper<PodcastProgram>> {
        // An empty program list yields an empty wrapper list.
        val wrappers : MutableList<AbsWrapper<PodcastProgram>> = LinkedList()
        data.forEach {
            wrappers.add(PodcastProgramWrapper(it))
        }
        return wrappers
    }

    /**
     * overriden
     */

    override fun getResourceViewModelImpl(): PodcastProgramListViewModel {
        return ViewModelProviders.of(this).get(PodcastProgramListViewModel::class.java)
    }

    override fun getRecyclerEventsListener(): RecyclerEventListener {
        return object : RecyclerEventListener{
            /**
             * Routing depends on the clicked program. A positive showId opens the show screen.
             * Otherwise a single-channel program opens that channel's episode list directly, and
             * any other program opens its channel list. For example, a program with showId 0 and
             * two channels goes to the channel list. Clicks on other object types, or while no
             * context is attached, are ignored.
             */
            override fun onRecyclerItemClick(caller: Any, businessObject: Any, extraBundle: Bundle?) {
                context?.let {
                    if (businessObject is PodcastProgram) {
                        if (businessObject.showId > 0) {
                            AbsShowActivityCommon.start(it, businessObject.showId, businessObject.title, true)
                        } else {
                            if (businessObject.hasSingleChannel()) {
                                AbsPodcastItemListActivityCommon.start(it, businessObject.singleChannelTitle, businessObject.title, businessObject.singleChannelUrl)
                            } else {
                                AbsPodcastChannelListActivityCommon.start(it, businessObject.title)
                            }
                        }
                    }
                }
            }
        }
    }

}
