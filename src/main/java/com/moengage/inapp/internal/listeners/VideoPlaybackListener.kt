package com.moengage.inapp.internal.listeners

/**
 * Told when a video starts or pauses.
 */
internal interface VideoPlaybackListener {
    fun onStart()

    fun onPause()
}
