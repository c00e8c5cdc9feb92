package com.moengage.inapp.internal.model.enums

/**
 * Size a resizeable nudge is shown at.
 */
internal enum class DisplaySize {
    FULLSCREEN,
    MINIMISED
}
