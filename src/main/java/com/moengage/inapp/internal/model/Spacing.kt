package com.moengage.inapp.internal.model

/**
 * Spacing in pixels.
 */
internal data class Spacing(val left: Int, val right: Int, val top: Int, val bottom: Int)
