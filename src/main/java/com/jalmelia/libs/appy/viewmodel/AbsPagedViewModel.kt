package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle
import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.jalmelia.libs.appy.vo.NetworkPagedList

/**
 *  ViewModel which lets the UI observe a [LiveData] of type [NetworkPagedList].
 *
 * @see AbsViewModel
 * @see AbsResourceViewModel
 */
abstract class AbsPagedViewModel<T> : AbsViewModel() {
    /**
     * Kept so refresh can repeat the last request; null until getData is first called.
     */
    private var bundle: Bundle? = null
    private val liveData = MediatorLiveData<NetworkPagedList<T>>()
    /**
     * Only the most recent repository LiveData is tracked, so only that one can be detached later.
     */
    private var lastRepoData: LiveData<NetworkPagedList<T>>? = null

    /**
     * Template of the interface which should be implemented by the
     * subclasses of this ViewModel
     */
    @MainThread
    abstract fun loadPagedResourceFromRepo(bundle: Bundle) : LiveData<NetworkPagedList<T>>

    /**
     * Removes the last repository source from the internal liveData.
     */
    @MainThread
    private fun clearDataSources() {
        // Detaching the previous source keeps an earlier request from overwriting the result of a
        // newer one.
        lastRepoData?.also {
            liveData.removeSource(it)
        }
    }

    /**
     * Adds the implementers DataSource to the internal liveData and returns it.
     */
    @MainThread
    fun getData(bundle: Bundle): LiveData<NetworkPagedList<T>> {
        // Stored before loading so refresh repeats this same request.
        this.bundle = bundle

        clearDataSources()

        // Now, set up this source and report to the activity
        val repoData = loadPagedResourceFromRepo(bundle)
        // Recorded before addSource so the next getData or refresh can remove it.
        lastRepoData = repoData

        // The source stays attached after emitting, so later page updates keep reaching observers
        // until the next getData or refresh.
        liveData.addSource(repoData) {
            liveData.value = it
        }

        return liveData
    }

    @MainThread
    override fun refresh() {
        // Calling getData would clear again, so this early clear only matters when no bundle is
        // stored, leaving the old source detached.
        clearDataSources()

        // There is no forceNetwork in this class, so refresh repeats the same load as getData.
        bundle?.also {
            getData(it)
        }
    }
}
