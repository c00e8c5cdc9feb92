package com.moengage.inapp.internal.exceptions

/**
 * Thrown when the video of a video widget cannot be fetched.
 */
internal class VideoNotFoundException(message: String) : Exception(message)
