package com.moengage.inapp.internal.widgets

import android.content.Context
import android.widget.VideoView
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.listeners.VideoPlaybackListener

/**
 * VideoView that tells a listener when it starts or pauses, and that plays a prepared video while
 * it is attached to a window.
 */
internal class MoEVideoView(context: Context) : VideoView(context) {

    private val tag = "InApp_8.5.0_MoEVideoView"
    private var sdkInstance: SdkInstance? = null
    private var videoPlaybackListener: VideoPlaybackListener? = null
    private var isMediaPlayerReady = false

    constructor(sdkInstance: SdkInstance, context: Context) : this(context) {
        this.sdkInstance = sdkInstance
    }

    fun setVideoPlaybackListener(listener: VideoPlaybackListener) {
        videoPlaybackListener = listener
    }

    override fun start() {
        super.start()
        videoPlaybackListener?.onStart()
    }

    override fun pause() {
        super.pause()
        videoPlaybackListener?.onPause()
    }

    fun resetCurrentPosition() {
        seekTo(0)
    }

    /**
     * Marks the player prepared, and starts playback when the view is already on screen.
     */
    fun onMediaPlayerReady() {
        sdkInstance?.logger?.log { "$tag onMediaPlayerReady() : attached: $isAttachedToWindow" }
        isMediaPlayerReady = true
        if (isAttachedToWindow) start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isMediaPlayerReady) start()
    }

    override fun onDetachedFromWindow() {
        if (isMediaPlayerReady) pause()
        super.onDetachedFromWindow()
    }
}
