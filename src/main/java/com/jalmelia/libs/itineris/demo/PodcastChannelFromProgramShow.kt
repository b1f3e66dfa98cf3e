package com.jalmelia.libs.itineris.demo

import com.jalmelia.libs.itineris.model.PodcastChannel

/**
 * Only a null channel counts as failure; a channel reports its title, e.g. "(channel Morning Notes)".
 */
internal class PodcastChannelFromProgramShow(private val activity: DemoActivity,
                                             private val channel: PodcastChannel?
) {

    /**
     * This must run on the main thread, as it sets the activity's text.
     */
    fun show() {
        if (channel == null) {
            activity.showFailure()
        } else {
            activity.showSuccess("(channel ${channel.title})")
        }
    }

}
