package com.moengage.inapp.internal.model.style

import com.moengage.inapp.internal.model.Margin
import com.moengage.inapp.internal.model.enums.DisplaySize

/**
 * Style of a container; a resizeable nudge's primary container has a display size.
 */
internal class ContainerStyle(
    height: Double,
    width: Double,
    margin: Margin,
    val displaySize: DisplaySize?
) : InAppStyle(height, width, margin)
