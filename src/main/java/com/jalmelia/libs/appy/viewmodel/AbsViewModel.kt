package com.jalmelia.libs.appy.viewmodel

import androidx.annotation.MainThread
import androidx.lifecycle.ViewModel
import com.jalmelia.libs.appy.utils.Loggable

/**
 * Template for a viewModel
 */
abstract class AbsViewModel : ViewModel(),
    Loggable {
    /**
     * The log tag
     */
    override fun logTag() = super.logTag()

    /**
     * Needs to be implemented to indicate to the outside
     * world how it can update the internal data holder this class
     * provides
     */
    @MainThread
    abstract fun refresh()
}
