package com.moengage.inapp.internal.model.style

import com.moengage.inapp.internal.model.Margin

/**
 * Style of an image, with the image's own size in pixels.
 */
internal class ImageStyle(
    height: Double,
    width: Double,
    margin: Margin,
    val realHeight: Double,
    val realWidth: Double
) : InAppStyle(height, width, margin)
