package com.jalmelia.libs.appy.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object CoroutinesExecutor {

    /**
     * Executes tasks on a worker thread using the coroutines IO dispatcher.
     */
    fun executeIoTask(lambdaToExecute: suspend () -> Unit): Job {
        // creates a new CoroutineScope that is not bound to any UI lifecycle
        return CoroutineScope(Dispatchers.IO).launch {
            lambdaToExecute()
        }
    }

    /**
     * Executes tasks on a worker thread using the coroutines IO dispatcher, with the given CoroutineScope.
     */
    fun executeIoTask(
        coroutineScope: CoroutineScope,
        lambdaToExecute: suspend () -> Unit
    ): Job {
        // The IO dispatcher overrides the scope's own dispatcher, but the task still inherits the
        // scope's Job, so cancelling the scope cancels it.
        return coroutineScope.launch(Dispatchers.IO) {
            lambdaToExecute()
        }
    }

    /**
     * Executes tasks on a worker thread using the coroutines Default dispatcher.
     */
    fun executeCpuTask(lambdaToExecute: suspend () -> Unit): Job {
        // creates a new CoroutineScope that is not bound to any UI lifecycle
        return CoroutineScope(Dispatchers.Default).launch {
            lambdaToExecute()
        }
    }

    /**
     * Executes tasks on a worker thread using the coroutines Default dispatcher
     */
    fun executeCpuTask(
        coroutineScope: CoroutineScope,
        lambdaToExecute: suspend () -> Unit
    ): Job {
        return coroutineScope.launch(Dispatchers.Default) {
            lambdaToExecute()
        }
    }


    /**
     * Executes tasks on the main thread using the coroutines main dispatcher.
     */
    fun executeTaskOnMainThread(lambdaToExecute: suspend () -> Unit): Job {
        // creates a new MainScope that is not bound to any UI lifecycle
        return MainScope().launch {
            lambdaToExecute()
        }
    }

    /**
     * Executes tasks on the main thread using the coroutines main dispatcher.
     */
    fun executeTaskOnMainThread(
        coroutineScope: CoroutineScope,
        lambdaToExecute: suspend () -> Unit
    ): Job {
        // Needs a main dispatcher, such as Android's, at runtime. Without one, dispatching to Main
        // fails.
        return coroutineScope.launch(Dispatchers.Main) {
            lambdaToExecute()
        }
    }

    /**
     * Executes tasks in the given CoroutineScope using its own dispatcher.
     */
    fun executeWithScope(coroutineScope: CoroutineScope, lambdaToExecute: suspend () -> Unit): Job {
        // The task keeps the scope's dispatcher, which may be the current thread's dispatcher or
        // Default.
        return coroutineScope.launch {
            lambdaToExecute()
        }
    }
}
