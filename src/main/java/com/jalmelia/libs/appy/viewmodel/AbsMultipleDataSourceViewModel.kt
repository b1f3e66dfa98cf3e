package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * ViewModel which holds and observes [MediatorLiveData] of type [Any],
 * allowing the implementation of multiple distinct data sources.
 * Uses a template method pattern for implementers to declare their data sources
 * and provide the ability of updating these same data sources
 * in a following internal refresh, enabling the retrying mechanism enabled by
 * multiple distinct data sources.
 */
abstract class AbsMultipleDataSourceViewModel : AbsViewModel() {
    /**
     * Every source is added to this one mediator, so observers get values of any type in arrival
     * order and must check the type themselves.
     */
    private val liveData = MediatorLiveData<Any>()
    /**
     * Subclasses must add each source they bind here; only sources listed here are removed on the
     * next load or refresh, and any source missing from it stays attached and keeps emitting.
     */
    protected val listOfLiveDataProviders = ArrayList<LiveData<*>?>()
    /**
     * Null until getDataList is called, which makes refresh do nothing before the first load.
     */
    protected var bundle: Bundle? = null

    /**
     * This method should be overridden, after clearing the sources using [clearLiveDataProviderList],
     * only using [addSource] and including the previous sources in the internal
     * [listOfLiveDataProviders], only made explicit to the subclasses in this
     * template method pattern.
     *
     * Remember, if [forceNetwork] is true, force the repository to fetch from web and update
     * the local data source. Otherwise just use what is already in the local datasource.
     */
    @MainThread
    abstract fun bindSourcesToMediator(
        mediatorLiveData: MediatorLiveData<Any>,
        bundle: Bundle,
        forceNetwork: Boolean
    )

    /**
     * Stores the [bundle] for later refreshes and loads the implementers data sources
     * into the returned [MediatorLiveData].
     */
    @MainThread
    fun getDataList(bundle: Bundle): MediatorLiveData<Any> {
        // Stored before loading so a later refresh rebinds with the same arguments.
        this.bundle = bundle
        loadMultipleDataSource(bundle)
        return liveData
    }

    /**
     * Clears the previous sources and binds them again using [bindSourcesToMediator],
     * without forcing the network.
     */
    @MainThread
    fun loadMultipleDataSource(bundle: Bundle): MediatorLiveData<Any> {
        // Clearing first matters because MediatorLiveData.addSource throws if the same LiveData is
        // re-added with a different observer.
        clearLiveDataProviderList()
        bindSourcesToMediator(liveData, bundle, false)

        return liveData
    }

    /**
     * Override this method to declare how to update the last requested source.
     * After clearing the current data sources using [clearLiveDataProviderList], trigger
     * a refresh from the Repositories, forcing this refresh to happen in the network.
     */
    @CallSuper
    @MainThread
    override fun refresh() {
        // clear previous data sources
        clearLiveDataProviderList()
        // Before any getDataList call there is no bundle, so the sources are cleared and nothing
        // is rebound.
        bundle?.also {
            bindSourcesToMediator(liveData, it, true)
        }
    }

    /**
     * Clear all data sources from [liveData].
     */
    @MainThread
    private fun clearLiveDataProviderList() {
        listOfLiveDataProviders.forEach {
            // The LiveData<*> type is non-null, so this null check never skips an element.
            it?.also(liveData::removeSource)
        }
        // Emptied only after every source is detached, leaving the list matching what the mediator
        // observes.
        listOfLiveDataProviders.clear()
    }
}
