package com.jalmelia.libs.itineris.utils

/**
 * Interface for providing centralized logging functionality.
 */
interface Loggable {
    /**
     * Default implementation for logging across classes.
     */
    fun logTag(): String = this.javaClass.simpleName
}
