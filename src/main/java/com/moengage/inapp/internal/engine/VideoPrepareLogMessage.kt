/*
 * Builds, when invoked, the tagged log text for a prepared media player, giving its position,
 * video size and aspect ratio.
 */
package com.moengage.inapp.internal.engine

import android.media.MediaPlayer

internal class VideoPrepareLogMessage(
    private val helper: NudgesViewEngineHelper,
    private val mediaPlayer: MediaPlayer,
) : Function0<String> {
    override fun invoke(): String {
        // The ratio is width over height as floats, so 1920 by 1080 logs about 1.78.
        return "${helper.tag} createVideoView(): onPrepareListener(): " +
            "currentPosition= ${mediaPlayer.currentPosition} " +
            "videoHeight= ${mediaPlayer.videoHeight} " +
            "videoWidth= ${mediaPlayer.videoWidth} " +
            "aspectRatio= ${mediaPlayer.videoWidth.toFloat() / mediaPlayer.videoHeight}"
    }
}
