/*
 * Runs a blocking load off the main thread and reports its progress through a LiveData of Resource
 * states. call emits loading at once, runs callImpl on the IO dispatcher, then posts either
 * success or a retryable error back on the main thread.
 */
package com.jalmelia.libs.appy.repository

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalmelia.libs.appy.vo.Resource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class ResourceCall<T> {
    @MainThread
    fun call(): LiveData<Resource<T>> {
        val result = MutableLiveData<Resource<T>>()

        // Set synchronously, so an observer attached right after call returns first sees loading
        // with no data.
        result.value = Resource.loading(null)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val value = callImpl()
                withContext(Dispatchers.Main) {
                    result.value = Resource.success(value) // Set result to value on UI thread
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    result.value = Resource.errorCanRetry(e.message ?: "", null) // Set result to error on UI thread
                }
            }
        }
        return result
    }

    @WorkerThread
    abstract fun callImpl(): T?
}
