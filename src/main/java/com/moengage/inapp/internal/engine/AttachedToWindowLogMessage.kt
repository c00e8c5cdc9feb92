/*
 * Builds the tagged log text, when invoked, reporting that the video view attached and playback
 * began.
 */
package com.moengage.inapp.internal.engine

internal class AttachedToWindowLogMessage(
    private val helper: NudgesViewEngineHelper,
) : Function0<String> {
    override fun invoke(): String {
        return "${helper.tag} createVideoView(): view attached to window " +
            "now playing video"
    }
}
