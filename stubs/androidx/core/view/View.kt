/*
 * Stand-in for androidx.core's View.isVisible: androidx.core is served only as an AAR, which
 * Maven puts on no class path. Holds the one member this module reads.
 */
@file:JvmName("ViewKt")

package androidx.core.view

import android.view.View

/**
 * True when the view's visibility is VISIBLE.
 */
public inline val View.isVisible: Boolean
    get() = visibility == View.VISIBLE
