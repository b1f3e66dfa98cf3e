/*
 * Supplies a default log tag equal to the implementing class's simple name.
 */
package com.jalmelia.libs.movy.utils

interface Loggable {
    fun logTag(): String = javaClass.simpleName
}
