package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle
import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.appy.vo.Status

/**
 *  ViewModel which lets the UI observe a [LiveData] of type [Resource].
 *
 * @see AbsViewModel
 * @see AbsPagedViewModel
 */
abstract class AbsResourceViewModel<T> : AbsViewModel() {
    private var bundle: Bundle? = null
    /**
     * Internal rather than private, so code in the same module can read or set the value directly.
     */
    internal val liveData = MediatorLiveData<Resource<T>>()
    private var repoLiveData: LiveData<Resource<T>>? = null

    /**
     * Subclasses must override this method to load the data
     * from the desired Repository and forwarding the boolean
     * [forceNetwork] to the method which loads the
     * data from the LiveData into the Repository
     */
    @MainThread
    abstract fun loadResourceFromRepo(bundle: Bundle, forceNetwork: Boolean): LiveData<Resource<T>>

    /**
     * Removes the current repository source from the internal liveData.
     */
    @MainThread
    private fun clearDataSources() {
        repoLiveData?.also {
            liveData.removeSource(it)
        }
    }

    /**
     * Adds the implementers DataSource to the internal liveData, unless a load
     * is already in progress, and returns it.
     */
    @MainThread
    fun getData(bundle: Bundle) : LiveData<Resource<T>> {
        this.bundle = bundle

        // While a load is running, repeated calls return the existing LiveData without starting a
        // new request, even when the bundle differs.
        val value = liveData.value

        if(value?.status == Status.LOADING) {
            return liveData
        }

        // Detaching the previous source keeps an older request from overwriting the new result.
        clearDataSources()

        // Now, set up this source and report to the activity
        repoLiveData = loadResourceFromRepo(bundle, false)

        repoLiveData?.let {
            // Copies the repository's current value at once, so observers do not wait for its
            // first emission.
            liveData.value = it.value
            liveData.addSource(it) { rsrc ->
                liveData.value = rsrc
                // The source is detached once a final state arrives, so later changes in the
                // repository are not forwarded.
                if (rsrc?.status != Status.LOADING) {
                    liveData.removeSource(it)
                }
            }
        }

        return liveData
    }

    @MainThread
    override fun refresh() {
        // A refresh before the first getData does nothing.
        bundle?.also {
            // save current value before clearing data sources
            val liveDataBackup = liveData.value?.copy()

            clearDataSources()

            // Now, set up this source and report to the activity
            repoLiveData = loadResourceFromRepo(it, true)

            repoLiveData?.let {
                liveData.value = it.value
                liveData.addSource(it) { rsrc ->
                    when {
                        (rsrc?.status == Status.ERROR_CAN_RETRY || rsrc?.status == Status.ERROR_BLOCKING) && liveDataBackup != null -> {
                            // A failed forced refresh brings back the earlier value, so observers
                            // keep showing old data instead of the error; with no earlier value
                            // the error is passed on.
                            liveData.value = liveDataBackup
                        }
                        else -> liveData.value = rsrc
                    }

                    // Detaching once the status is no longer LOADING stops later repository
                    // changes from overwriting the restored backup.
                    if (rsrc?.status != Status.LOADING) {
                        liveData.removeSource(it)
                    }
                }
            }
        }
    }
}
