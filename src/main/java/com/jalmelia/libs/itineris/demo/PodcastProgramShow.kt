/*
 * Shows failure on the activity when program is null, and a plain success with no message
 * otherwise.
 */
package com.jalmelia.libs.itineris.demo

import com.jalmelia.libs.itineris.model.PodcastProgram

internal class PodcastProgramShow(private val activity: DemoActivity, private val program: PodcastProgram?) {

    fun show() {
        if (program == null) {
            activity.showFailure()
        } else {
            activity.showSuccess();
        }
    }

}
