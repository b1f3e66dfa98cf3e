/*
 * A null list is a failure, and any list, even an empty one, is a success with its size, for
 * example "(0 podcast channels)".
 */
package com.jalmelia.libs.itineris.demo

import com.jalmelia.libs.itineris.model.PodcastChannel

internal class PodcastChannelListShow(private val activity: DemoActivity,
                                      private val list: List<PodcastChannel>?
) {

    fun show() {
        if (list == null) {
            activity.showFailure()
        } else {
            activity.showSuccess("(${list.size} podcast channels)")
        }
    }

}
