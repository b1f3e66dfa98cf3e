package com.jalmelia.libs.appy.vo

/**
 * A value with its loading [status]; [data] may be present while loading or after an error.
 */
data class Resource<T>(val status: Status, val data: T?, val message: String?) {

    companion object {
        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data, null)

        fun <T> success(data: T): Resource<T> = Resource(Status.SUCCESS, data, null)

        fun <T> errorCanRetry(message: String, data: T?): Resource<T> = Resource(Status.ERROR_CAN_RETRY, data, message)
    }
}
