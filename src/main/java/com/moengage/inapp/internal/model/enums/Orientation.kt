package com.moengage.inapp.internal.model.enums

/**
 * Orientation of a container's children.
 */
internal enum class Orientation {
    HORIZONTAL,
    VERTICAL
}
