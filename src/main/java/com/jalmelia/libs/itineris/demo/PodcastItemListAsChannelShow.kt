/*
 * Reports a channel fetch to the activity: null is a failure, and otherwise it is a success with
 * the channel's item count, which prints as "null" when podcastItems is null.
 */
package com.jalmelia.libs.itineris.demo

import com.jalmelia.libs.itineris.model.PodcastChannel

internal class PodcastItemListAsChannelShow(private val activity: DemoActivity,
                                            private val channel: PodcastChannel?
) {

    fun show() {
        if (channel == null) {
            activity.showFailure()
        } else {
            activity.showSuccess("(channel with ${channel.podcastItems?.size} podcast items)")
        }
    }

}
