package com.moengage.core.internal.utils

/**
 * Current time in milliseconds.
 */
internal fun currentMillis(): Long = System.currentTimeMillis()
