/*
 * Single-method callback, onWrappersUpdated, with no arguments or return value.
 */
package com.jalmelia.libs.appy.recycler.listener

interface AdapterListener {
    fun onWrappersUpdated()
}
