package com.moengage.inapp.internal.listeners

import com.moengage.inapp.internal.model.enums.DisplaySize

/**
 * Told when a resizeable nudge starts and ends a change of its display size.
 */
internal interface OnInAppDisplaySizeChangeListener {
    fun onDisplaySizeChangeStart(currentDisplaySize: DisplaySize)

    fun onDisplaySizeChangeEnd(currentDisplaySize: DisplaySize)
}
