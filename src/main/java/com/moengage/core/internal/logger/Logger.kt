package com.moengage.core.internal.logger

import android.util.Log
import com.moengage.core.LogLevel

/**
 * Writes the SDK's log lines to the platform log. Messages are built lazily by the callers' lambdas.
 */
public class Logger {

    private val tag = "Core_Logger"

    public fun log(logLevel: Int = LogLevel.VERBOSE, throwable: Throwable? = null, message: () -> String) {
        if (logLevel == LogLevel.ERROR) {
            Log.e(tag, message(), throwable)
        } else {
            Log.v(tag, message(), throwable)
        }
    }
}
