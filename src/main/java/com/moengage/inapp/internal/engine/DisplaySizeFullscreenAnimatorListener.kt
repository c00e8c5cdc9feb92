/*
 * Completes the expansion of a nudge to fullscreen around its size animation. On start it reports
 * MINIMISED as the size being left. On end it stretches the primary container and the media
 * container's parent to full height, shows the minimise control in place of the fullscreen one,
 * unregisters itself and reports FULLSCREEN.
 */
package com.moengage.inapp.internal.engine

import android.animation.Animator
import android.animation.AnimatorSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.moengage.inapp.internal.model.enums.DisplaySize

internal class DisplaySizeFullscreenAnimatorListener(
    private val helper: NudgesViewEngineHelper,
    private val primaryContainer: RelativeLayout,
    private val mediaContainer: FrameLayout,
    private val fullscreenController: ImageView,
    private val minimiseController: ImageView,
    private val animator: AnimatorSet,
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        helper.onInAppDisplaySizeChangeListener?.onDisplaySizeChangeStart(
            currentDisplaySize = DisplaySize.MINIMISED,
        )
    }

    override fun onAnimationEnd(animation: Animator) {
        val layoutParams = (primaryContainer.layoutParams as FrameLayout.LayoutParams).apply {
            // OR keeps any horizontal gravity already set while adding top alignment, so the
            // full-height container anchors at the top.
            gravity = gravity or Gravity.TOP
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        primaryContainer.layoutParams = layoutParams

        val parentView = mediaContainer.parent as View
        parentView.layoutParams = parentView.layoutParams.apply {
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        fullscreenController.visibility = View.GONE
        minimiseController.visibility = View.VISIBLE
        // Unregistering means a later run of the same AnimatorSet, such as minimising, will not
        // repeat these fullscreen steps.
        animator.removeListener(this)
        helper.onInAppDisplaySizeChangeListener?.onDisplaySizeChangeEnd(
            currentDisplaySize = DisplaySize.FULLSCREEN,
        )
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
