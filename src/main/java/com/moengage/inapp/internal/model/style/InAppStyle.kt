package com.moengage.inapp.internal.model.style

import com.moengage.inapp.internal.model.Margin

/**
 * Style of a view: height and width as percentages of the device size, and its margin.
 */
internal open class InAppStyle(val height: Double, val width: Double, val margin: Margin)
