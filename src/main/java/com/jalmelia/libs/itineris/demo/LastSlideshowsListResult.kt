/*
 * Reports a slideshow list outcome to the coroutine's activity.
 */
package com.jalmelia.libs.itineris.demo

class LastSlideshowsListResult(
    private val coroutine: LastSlideshowsListCoroutine,
    private val result: List<*>?
) {
    fun show() {
        with(coroutine.activity) {
            if (result == null) {
                showFailure()
            } else {
                // result is a val, so it smart-casts to non-null here.
                showSuccess("(${result.size} slideshows)")
            }
        }
    }
}
