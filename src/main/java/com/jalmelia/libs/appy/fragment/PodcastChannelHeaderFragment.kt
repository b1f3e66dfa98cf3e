/*
 * Fills a podcast channel header from the PodcastChannel loaded by PodcastChannelViewModel, adding
 * to the base header's own update.
 */
package com.jalmelia.libs.appy.fragment

import android.os.Bundle

import androidx.lifecycle.ViewModelProviders

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.fragment.base.AbsPodcastHeaderFragment
import com.jalmelia.libs.appy.helper.StringHelper
import com.jalmelia.libs.appy.viewmodel.AbsResourceViewModel
import com.jalmelia.libs.appy.viewmodel.PodcastChannelViewModel
import com.jalmelia.libs.itineris.model.PodcastChannel

class PodcastChannelHeaderFragment : AbsPodcastHeaderFragment<PodcastChannel>() {

    override fun getResourceViewModelImpl(): AbsResourceViewModel<PodcastChannel> {
        return ViewModelProviders.of(this).get(PodcastChannelViewModel::class.java)
    }

    override fun updateUiFromData(data: PodcastChannel) {
        super.updateUiFromData(data)

        // Only reload the header image when its URL changed
        if (data.imageUrl != imageView.getTag(R.id.image_url_key)) {
            setupPodcastHeaderImage(data.imageUrl)
        }

        // When new data has no summary, the summary setup is not called, so the header is not
        // given an empty summary.
        if (!StringHelper.isEmpty(data.summary)) {
            setupPodcastHeaderSummary(data.summary)
        }
    }

    companion object {
        fun newInstance(channelTitle: String, programTitle: String): PodcastChannelHeaderFragment {
            val fragment = PodcastChannelHeaderFragment()

            val args = Bundle()

            // Code that reads these arguments must use the same two keys.
            args.putString("program_title", programTitle)
            args.putString("channel_title", channelTitle)
            fragment.arguments = args

            return fragment
        }
    }

}
