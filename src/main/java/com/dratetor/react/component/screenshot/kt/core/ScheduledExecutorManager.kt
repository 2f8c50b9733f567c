package com.dratetor.react.component.screenshot.kt.core

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/** One scheduler shared by all callers; a task repeats at its rate until cancelSchedule(task). */
class ScheduledExecutorManager private constructor() {

    private val executor = Executors.newSingleThreadScheduledExecutor()

    private val futures = HashMap<Runnable, ScheduledFuture<*>>()

    // Synchronized so that a task cancelling itself always finds its future.
    @Synchronized
    fun schedule(task: Runnable, delay: Long, period: Long) {
        futures[task] = executor.scheduleAtFixedRate(task, delay, period, TimeUnit.MILLISECONDS)
    }

    @Synchronized
    fun cancelSchedule(task: Runnable) {
        futures.remove(task)?.cancel(false)
    }

    companion object {
        private val instance = ScheduledExecutorManager()

        @JvmStatic
        fun getInstance(): ScheduledExecutorManager = instance
    }
}
