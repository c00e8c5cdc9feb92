/*
 * Keeps a video's play and pause buttons in step with the video view's playback callbacks, showing
 * one and hiding the other.
 */
package com.moengage.inapp.internal.engine

import android.view.View
import android.widget.ImageView
import com.moengage.inapp.internal.listeners.VideoPlaybackListener
import com.moengage.inapp.internal.widgets.MoEVideoView

internal class VideoPlaybackControllerListener(
    private val videoView: MoEVideoView,
    private val playButton: ImageView,
    private val pauseButton: ImageView,
) : VideoPlaybackListener {
    override fun onPause() {
        // A pause callback is ignored while the view still reports playing, and onStart likewise
        // waits for playing, so the buttons follow the real state.
        if (videoView.isPlaying) {
            return
        }
        pauseButton.visibility = View.GONE
        playButton.visibility = View.VISIBLE
    }

    override fun onStart() {
        if (!videoView.isPlaying) {
            return
        }
        playButton.visibility = View.GONE
        pauseButton.visibility = View.VISIBLE
    }
}
