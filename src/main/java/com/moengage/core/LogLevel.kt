package com.moengage.core

/**
 * Log levels taken by the logger.
 */
public object LogLevel {
    /**
     * Failures, written with their throwable.
     */
    public const val ERROR: Int = 1

    /**
     * The level of a plain log call.
     */
    public const val VERBOSE: Int = 5
}
