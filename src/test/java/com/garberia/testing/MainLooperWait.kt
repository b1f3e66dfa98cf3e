package com.garberia.testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper (Robolectric's paused looper) until [condition] holds, for work that ends
 * on another thread and posts its result to the main thread.
 */
fun waitOnMainLooper(timeoutMs: Long = 20_000L, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        // The condition is tested before the deadline, so one that already holds returns even with
        // a zero timeout.
        check(System.currentTimeMillis() < deadline) { "timed out after $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
