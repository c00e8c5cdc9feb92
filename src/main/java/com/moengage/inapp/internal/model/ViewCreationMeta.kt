package com.moengage.inapp.internal.model

import com.moengage.core.internal.model.ViewDimension

/**
 * Device facts a view is built for: its size and the heights of the system bars, in pixels.
 */
internal data class ViewCreationMeta(
    val deviceDimensions: ViewDimension,
    val statusBarHeight: Int,
    val navigationBarHeight: Int
)
