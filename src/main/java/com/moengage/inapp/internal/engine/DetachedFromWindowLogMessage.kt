/*
 * Builds the tagged log text, when invoked, reporting that the video view detached and playback is
 * pausing.
 */
package com.moengage.inapp.internal.engine

internal class DetachedFromWindowLogMessage(
    private val helper: NudgesViewEngineHelper,
) : Function0<String> {
    override fun invoke(): String {
        return "${helper.tag} createVideoView(): view detached from window " +
            "now pausing video"
    }
}
