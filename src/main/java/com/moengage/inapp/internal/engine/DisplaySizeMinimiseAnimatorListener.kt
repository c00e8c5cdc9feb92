/*
 * Drives the animation that shrinks a fullscreen nudge back down. On start it reapplies the
 * container gravity for the payload's position and reports FULLSCREEN as the size being left. On
 * end it shows the fullscreen control in place of the minimise one, unregisters itself and reports
 * MINIMISED.
 */
package com.moengage.inapp.internal.engine

import android.animation.Animator
import android.animation.AnimatorSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.moengage.inapp.internal.model.enums.DisplaySize

internal class DisplaySizeMinimiseAnimatorListener(
    private val helper: NudgesViewEngineHelper,
    private val primaryContainer: RelativeLayout,
    private val minimiseController: ImageView,
    private val fullscreenController: ImageView,
    private val animator: AnimatorSet,
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        // Gravity is applied at start rather than at end, so it is already in place while the
        // container shrinks.
        setLayoutGravity(
            helper.sdkInstance,
            primaryContainer.layoutParams as FrameLayout.LayoutParams,
            helper.payload.position,
        )
        helper.onInAppDisplaySizeChangeListener?.onDisplaySizeChangeStart(
            currentDisplaySize = DisplaySize.FULLSCREEN,
        )
    }

    override fun onAnimationEnd(animation: Animator) {
        minimiseController.visibility = View.GONE
        fullscreenController.visibility = View.VISIBLE
        animator.removeListener(this)
        helper.onInAppDisplaySizeChangeListener?.onDisplaySizeChangeEnd(
            currentDisplaySize = DisplaySize.MINIMISED,
        )
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
