package com.moengage.core.internal.executor

import java.util.concurrent.Executors

/**
 * Runs the SDK's work off the main thread.
 */
public class TaskHandler {

    // Daemon threads, so pending work never keeps the process alive.
    private val executor = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "TaskHandler").apply { isDaemon = true }
    }

    public fun executeRunnable(runnable: Runnable) {
        executor.execute(runnable)
    }
}
