package com.moengage.inapp.model.enums

/**
 * Place of an in-app on the screen. ANY is a campaign with no fixed place; nudges reject it.
 */
public enum class InAppPosition {
    TOP,
    BOTTOM,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    ANY
}
