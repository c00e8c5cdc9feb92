/*
 * Supplies, when invoked, the tagged log text for the end of a resizeable nudge's display size
 * change, naming the size it was given.
 */
package com.moengage.inapp.internal.engine

import com.moengage.inapp.internal.model.enums.DisplaySize

internal class DisplaySizeChangeEndLogMessage(
    private val helper: NudgesViewEngineHelper,
    private val currentDisplaySize: DisplaySize,
) : Function0<String> {
    override fun invoke(): String {
        return helper.tag + " handleBackgroundImageForResizeableNudge() : " +
            "onDisplaySizeChangeEnd(): currentDisplaySize: $currentDisplaySize"
    }
}
