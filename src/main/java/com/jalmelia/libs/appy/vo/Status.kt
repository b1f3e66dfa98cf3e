package com.jalmelia.libs.appy.vo

/**
 * The state of a loaded resource: loading, loaded, or failed (retryable or blocking).
 */
enum class Status {
    LOADING,
    SUCCESS,
    /**
     * Also used by AbsResourceFragment for a null resource or SUCCESS without data.
     */
    ERROR_CAN_RETRY,
    ERROR_BLOCKING
}
