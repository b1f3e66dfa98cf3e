/*
 * Shows success for a non-null podcast channel and failure for null.
 */
package com.jalmelia.libs.itineris.demo

import com.jalmelia.libs.itineris.model.PodcastChannel

private suspend fun DemoActivity.showPodcastChannelResult(result: PodcastChannel?) {
    if (result == null) {
        showFailure()
    }
    else {
        showSuccess()
    }
}
