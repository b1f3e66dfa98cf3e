/*
 * Supplies implementers a log tag: their runtime class's simple name.
 */
package com.jalmelia.libs.appy.utils

interface Loggable {

    fun logTag(): String {
        return this::class.java.simpleName
    }
}
