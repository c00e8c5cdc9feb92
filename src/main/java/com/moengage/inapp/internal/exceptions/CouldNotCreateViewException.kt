package com.moengage.inapp.internal.exceptions

/**
 * Thrown when a view of the in-app cannot be built.
 */
internal class CouldNotCreateViewException(message: String) : Exception(message)
