/*
 * Gives each implementer a default log tag: the simple name of its runtime class.
 */
package com.jalmelia.libs.daly.utils

interface Loggable {

    fun logTag() = this::class.java.simpleName

}
