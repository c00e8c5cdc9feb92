package com.moengage.inapp.internal.engine

/**
 * Log message for a volume update made while the media player is not initialized.
 */
internal class MediaPlayerNotInitializedLogMessage(
    private val helper: NudgesViewEngineHelper,
) : Function0<String> {
    /**
     * Built only when logged, so the tag is read lazily.
     */
    override fun invoke(): String {
        return "${helper.tag} setVolume(): media player not initialized"
    }
}
