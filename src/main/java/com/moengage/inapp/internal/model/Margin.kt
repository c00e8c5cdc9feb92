package com.moengage.inapp.internal.model

/**
 * Margins as percentages of the device size: left and right of its width, top and bottom of its
 * height.
 */
internal class Margin(val left: Double, val right: Double, val top: Double, val bottom: Double)
