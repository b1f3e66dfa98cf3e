package com.jalmelia.libs.wavy.utils

/*
Interface to be used by any class that needs to log debug or error data
 */
interface Loggable {
    /**
     * The default tag is the runtime class's simple name, so subclasses log under their own name.
     */
    fun logTag(): String = this.javaClass.simpleName
}
