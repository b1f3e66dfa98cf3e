/*
 * Header for a podcast program. It loads a PodcastProgram through a fragment-scoped
 * PodcastProgramViewModel and, on each update, fills the header image and summary through
 * base-class helpers.
 */
package com.jalmelia.libs.appy.fragment

import android.os.Bundle

import androidx.lifecycle.ViewModelProviders

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.fragment.base.AbsPodcastHeaderFragment
import com.jalmelia.libs.appy.helper.StringHelper
import com.jalmelia.libs.appy.viewmodel.AbsResourceViewModel
import com.jalmelia.libs.appy.viewmodel.PodcastProgramViewModel
import com.jalmelia.libs.itineris.model.PodcastProgram

class PodcastProgramHeaderFragment: AbsPodcastHeaderFragment<PodcastProgram>() {

    companion object {
        fun newInstance(programTitle: String): PodcastProgramHeaderFragment {
            val fragment = PodcastProgramHeaderFragment()
            val args = Bundle()
            args.putString("program_title", programTitle)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * impl
     */

    override fun getResourceViewModelImpl(): AbsResourceViewModel<PodcastProgram> {
        return ViewModelProviders.of(this).get(PodcastProgramViewModel::class.java)
    }

    override fun updateUiFromData(data: PodcastProgram) {
        super.updateUiFromData(data)
        // The image is set up again only when the program's URL differs from the tag stored on the
        // image view under R.id.image_url_key. This avoids repeated reloads for identical updates.
        if (data.imageUrl != imageView.getTag(R.id.image_url_key)) setupPodcastHeaderImage(data.imageUrl)
        // An empty summary leaves the current summary as it is.
        if (!StringHelper.isEmpty(data.summary)) setupPodcastHeaderSummary(data.summary)
    }
}
