/*
 * Reports an item-list fetch to the activity: null means failure, and any list, even an empty one,
 * means success with its count, such as "(3 podcast items)".
 */
package com.jalmelia.libs.itineris.demo

import com.jalmelia.libs.itineris.model.local.PodcastItem

internal class PodcastChannelItemListShow(private val activity: DemoActivity,
                                          private val list: ArrayList<PodcastItem>?
                                          ) {

    fun show() {
        if (list == null) {
            activity.showFailure()
        } else {
            activity.showSuccess("(${list.size} podcast items)")
        }
    }

}
