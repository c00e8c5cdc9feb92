package com.moengage.core.internal.model

/**
 * Width and height of a view in pixels; callers adjust them in place.
 */
public data class ViewDimension(var width: Int, var height: Int)
