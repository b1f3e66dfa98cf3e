/*
 * Gives each implementer a log tag that defaults to its runtime simple class name.
 */
package com.jalmelia.libs.pushy.utils

interface Loggable {

    fun logTag(): String = javaClass.simpleName
}
