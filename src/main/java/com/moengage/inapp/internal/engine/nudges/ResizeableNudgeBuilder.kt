/*
 * Adds resize, audio and media-controller behaviour to in-app nudges whose primary container can
 * switch between a minimised and a fullscreen size. attachDisplaySizeControllers adds two
 * overlapping buttons. Each click builds an AnimatorSet through getResizeValueAnimator, whose two
 * value animators drive updateContainerAnimatedDimension and updateViewAnimatedDimension frame by
 * frame for 300 ms. The animation start and end callbacks swap the buttons, set the final layout
 * params and notify onInAppDisplaySizeChangeListener. handleBackgroundImageForResizeableNudge
 * installs that listener to show or hide a background image, so it must run before a resize for
 * the image to follow it. currentDisplaySize holds the most recently requested size.
 */
package com.moengage.inapp.internal.engine.nudges

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import androidx.annotation.GravityInt
import androidx.core.view.isVisible
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.R
import com.moengage.inapp.internal.engine.generateBitmapFromRes
import com.moengage.inapp.internal.engine.getViewDimensionsFromPercentage
import com.moengage.inapp.internal.engine.setLayoutGravity
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.exceptions.VideoNotFoundException
import com.moengage.inapp.internal.getUnspecifiedViewDimension
import com.moengage.inapp.internal.listeners.OnInAppDisplaySizeChangeListener
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.ViewCreationMeta
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.model.style.ContainerStyle
import java.io.IOException

/**
 * Subclasses supply createView. The shared helpers cast the primary container's and the media
 * view's layout params to FrameLayout.LayoutParams, so those views must sit directly inside
 * FrameLayouts.
 */
internal abstract class ResizeableNudgeBuilder(
    sdkInstance: SdkInstance,
    val context: Context,
    viewCreationMeta: ViewCreationMeta,
    payload: NativeCampaignPayload,
    densityScale: Float,
) : NudgeBuilder(sdkInstance, viewCreationMeta, payload, densityScale) {

    private val tag = "InApp_8.5.0_ResizeableNudgeBuilder"

    /**
     * In the shown code this is assigned only in the two resize click handlers, right after the
     * animation starts. Reading it before the first assignment throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var currentDisplaySize: DisplaySize
    /**
     * Only handleBackgroundImageForResizeableNudge sets this. While it is null, the resize
     * animations notify no one.
     */
    internal var onInAppDisplaySizeChangeListener: OnInAppDisplaySizeChangeListener? = null
        private set

    /**
     * Throws when the primary container has no displaySize, and also passes on any exception from
     * getPrimaryContainerStyle.
     */
    @Throws(CouldNotCreateViewException::class)
    fun getDisplaySize() = getPrimaryContainerStyle().displaySize
        ?: throw CouldNotCreateViewException("'displaySize' is not defined for primary container.")

    /**
     * A missing primary container throws CouldNotCreateViewException, but a style that is not a
     * ContainerStyle fails the cast with ClassCastException instead.
     */
    @Throws(CouldNotCreateViewException::class)
    fun getPrimaryContainerStyle(): ContainerStyle =
        (payload.primaryContainer ?: throw CouldNotCreateViewException("Primary container is not defined."))
            .style as ContainerStyle

    /**
     * Each nudge type implements this. It may throw for a view that cannot be built, a missing
     * video or a failed read, as declared.
     */
    @Throws(CouldNotCreateViewException::class, VideoNotFoundException::class, IOException::class)
    abstract fun createView(
        parentOrientation: Orientation,
        primaryContainerLayout: RelativeLayout,
        toExclude: ViewDimension
    ): View

    /**
     * Both buttons go into the same controller container, and only one is visible at a time: the
     * one that leads to the other size. Their click handlers capture the views passed in here, so
     * those views must outlive the nudge's resize interactions.
     */
    fun attachDisplaySizeControllers(
        primaryContainer: RelativeLayout,
        mediaContainer: FrameLayout,
        mediaDimension: ViewDimension,
        displaySize: DisplaySize,
        controllerContainer: FrameLayout,
        mediaView: View,
    ) {
        sdkInstance.logger.log {
            "$tag addScreenControllers(): Will try to add displaySize controllers to media controller"
        }
        // Both buttons share the bottom-end gravity, so they stack in the same corner and toggling
        // visibility looks like one button changing icon.
        val resizeBtnGravity = Gravity.BOTTOM or Gravity.END
        val scaleUpBtn = getControllerButton(resizeBtnGravity, R.drawable.moengage_inapp_fullscreen)
        val scaleDownBtn = getControllerButton(resizeBtnGravity, R.drawable.moengage_inapp_minimise)
        scaleUpBtn.setOnClickListener {
            // A new AnimatorSet is built on every click, so the start dimensions come from the
            // container's layout params at click time, not from when the buttons were attached.
            val animatorSetUp = getResizeValueAnimator(
                primaryContainer, mediaContainer, mediaDimension, DisplaySize.FULLSCREEN, mediaView
            )
            animatorSetUp.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Reports the size being left, MINIMISED, because this animation grows the
                    // nudge to fullscreen.
                    onInAppDisplaySizeChangeListener?.onDisplaySizeChangeStart(DisplaySize.MINIMISED)
                }

                override fun onAnimationEnd(animation: Animator) {
                    val frameLayoutParams = primaryContainer.layoutParams as FrameLayout.LayoutParams
                    // ORing in TOP keeps the existing horizontal gravity bits and pins the
                    // container to the top. MATCH_PARENT then replaces the last animated pixel
                    // height so the container fills its parent once the animation ends.
                    frameLayoutParams.gravity = frameLayoutParams.gravity or Gravity.TOP
                    frameLayoutParams.height = MATCH_PARENT
                    primaryContainer.layoutParams = frameLayoutParams

                    // update mediaContainer parent height to fill the space
                    (mediaContainer.parent as View).let {
                        // The media container's parent also switches from the animated fixed
                        // height to MATCH_PARENT, so the fullscreen layout stays filled after the
                        // last frame.
                        val layoutParams = it.layoutParams
                        layoutParams.height = MATCH_PARENT
                        it.layoutParams = layoutParams
                    }

                    scaleUpBtn.visibility = GONE
                    scaleDownBtn.visibility = VISIBLE

                    // The listener detaches itself from this one-off set once its end work is
                    // done.
                    animatorSetUp.removeListener(this)
                    onInAppDisplaySizeChangeListener?.onDisplaySizeChangeEnd(DisplaySize.FULLSCREEN)
                    (mediaView.layoutParams as FrameLayout.LayoutParams).let {
                        it.gravity = Gravity.CENTER
                        mediaView.layoutParams = it
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    // No Need to do anything
                }

                override fun onAnimationRepeat(animation: Animator) {
                    // No Need to do anything
                }
            })
            animatorSetUp.start()
            // Set immediately after start(), so it already reads FULLSCREEN while the animation is
            // still running.
            currentDisplaySize = DisplaySize.FULLSCREEN
        }
        controllerContainer.addView(scaleUpBtn)

        scaleDownBtn.setOnClickListener {
            val animatorSetDown = getResizeValueAnimator(
                primaryContainer, mediaContainer, mediaDimension, DisplaySize.MINIMISED, mediaView
            )
            animatorSetDown.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Restores the gravity from payload.position at the start of shrinking, which
                    // undoes the TOP alignment added on scale-up. The container therefore moves
                    // back toward its configured position as it shrinks.
                    setLayoutGravity(
                        sdkInstance,
                        primaryContainer.layoutParams as FrameLayout.LayoutParams,
                        payload.position
                    )
                    // Reports the size being left, FULLSCREEN.
                    onInAppDisplaySizeChangeListener?.onDisplaySizeChangeStart(DisplaySize.FULLSCREEN)
                }

                override fun onAnimationEnd(animation: Animator) {
                    scaleDownBtn.visibility = GONE
                    scaleUpBtn.visibility = VISIBLE

                    animatorSetDown.removeListener(this)
                    onInAppDisplaySizeChangeListener?.onDisplaySizeChangeEnd(DisplaySize.MINIMISED)
                    (mediaView.layoutParams as FrameLayout.LayoutParams).let {
                        it.gravity = Gravity.CENTER
                        mediaView.layoutParams = it
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    // No Need to do anything
                }

                override fun onAnimationRepeat(animation: Animator) {
                    // No Need to do anything
                }
            })
            animatorSetDown.start()
            // Like the scale-up handler, this records the target size before the animation has
            // finished.
            currentDisplaySize = DisplaySize.MINIMISED
        }
        controllerContainer.addView(scaleDownBtn)

        // Sets the starting button to match the nudge's initial size. A fullscreen nudge shows the
        // minimise button and a minimised one shows the fullscreen button.
        when (displaySize) {
            DisplaySize.FULLSCREEN -> {
                scaleDownBtn.visibility = VISIBLE
                scaleUpBtn.visibility = GONE
            }

            DisplaySize.MINIMISED -> {
                scaleDownBtn.visibility = GONE
                scaleUpBtn.visibility = VISIBLE
            }
        }
        sdkInstance.logger.log {
            "$tag addScreenControllers(): displaySize controllers added successfully. Default displaySize: $displaySize"
        }
    }

    /**
     * Builds a square button of 48 density units with 8 units of padding. For example,
     * densityScale 2.0 gives 96 px with 16 px padding. It throws IllegalStateException when the
     * drawable cannot be turned into a bitmap, and it uses FrameLayout.LayoutParams, so the button
     * belongs in a FrameLayout.
     */
    fun getControllerButton(@GravityInt gravity: Int, @DrawableRes drawable: Int): ImageView {
        sdkInstance.logger.log { "$tag getControllerButton() : " }
        val imageBitmap = generateBitmapFromRes(sdkInstance, context, drawable)
            ?: throw IllegalStateException("getControllerButton() : Couldn't create controller button, imageBitmap is null.")

        return ImageView(context).apply {
            val buttonSize = (48 * densityScale).toInt()
            val buttonDimension = ViewDimension(buttonSize, buttonSize)
            setImageBitmap(imageBitmap)
            val layoutParams = FrameLayout.LayoutParams(
                buttonDimension.width, buttonDimension.height
            ).also {
                it.gravity = gravity
            }
            val buttonPadding = (8 * densityScale).toInt()
            setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding)
            this.layoutParams = layoutParams
            isClickable = true
        }.also {
            sdkInstance.logger.log { "$tag getControllerButton() : completed" }
        }

    }

    /**
     * Returns an AnimatorSet that has not been started. The container animates from its current
     * layout size to the target size for displaySize. The media view animates between the two
     * aspect-corrected media sizes computed here, starting from the opposite state's size rather
     * than from its current params.
     */
    fun getResizeValueAnimator(
        primaryContainerLayout: RelativeLayout,
        mediaContainer: FrameLayout,
        mediaDimension: ViewDimension,
        displaySize: DisplaySize,
        mediaView: View
    ): AnimatorSet {
        sdkInstance.logger.log {
            "$tag getResizeValueAnimator(): will try build animator according to displaySize=$displaySize"
        }
        val primaryContainer = payload.primaryContainer
            ?: throw CouldNotCreateViewException("primary container not defined")

        val initialViewDimensions =
            ViewDimension(primaryContainerLayout.layoutParams.width, primaryContainerLayout.layoutParams.height).apply {
                // WRAP_CONTENT is a negative flag, not a pixel size, so interpolating from it
                // would produce nonsense. The measured height is used instead. Only the height is
                // replaced this way.
                if (this.height == WRAP_CONTENT) {
                    this.height = getUnspecifiedViewDimension(primaryContainerLayout).height
                }
            }
        sdkInstance.logger.log {
            "$tag getResizeValueAnimator(): initial view dimension=$initialViewDimensions"
        }

        // Since, this is the full screen dimension, height should be calculated w.r.t width
        val scaleUpViewDimension = getFullScreenViewDimension(primaryContainer.style).apply {
            // Keeps the media aspect ratio with integer division. For example, a fullscreen width
            // of 1080 and media of 1920 by 1080 gives 1080 * 1080 / 1920 = 607. A media width of 0
            // throws ArithmeticException.
            this.height = (mediaDimension.height * this.width) / mediaDimension.width
        }
        sdkInstance.logger.log {
            "$tag getResizeValueAnimator(): fullscreen video dimension=$scaleUpViewDimension"
        }

        val scaleDownViewDimension =
            getViewDimensionsFromPercentage(
                viewCreationMeta.deviceDimensions, primaryContainer.style
            )
        sdkInstance.logger.log {
            "$tag getResizeValueAnimator(): minimised video dimension=$scaleDownViewDimension"
        }
        // height is calculated w.r.t width to keep the media aspect ratio
        scaleDownViewDimension.height = (mediaDimension.height * scaleDownViewDimension.width) / mediaDimension.width

        // target dimension of the container for the animation
        val finalViewDimension = when (displaySize) {
            DisplaySize.FULLSCREEN -> getFullScreenViewDimension(primaryContainer.style)

            DisplaySize.MINIMISED -> getViewDimensionsFromPercentage(
                viewCreationMeta.deviceDimensions, primaryContainer.style
            )
        }
        sdkInstance.logger.log { "$tag getResizeValueAnimator(): target view dimension=$finalViewDimension" }


        // Creating value animators
        val containerValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                // need to update two different views, media container and the primary container
                updateContainerAnimatedDimension(
                    primaryContainerLayout,
                    mediaContainer,
                    initialViewDimensions,
                    finalViewDimension,
                    it.animatedFraction,
                    displaySize
                )
            }
        }

        // The direction is chosen by displaySize. Going to FULLSCREEN interpolates from the
        // minimised media size to the fullscreen one, and MINIMISED does the reverse.
        val mediaValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                // resize the media view between the minimised and fullscreen dimensions
                when (displaySize) {
                    DisplaySize.FULLSCREEN -> updateViewAnimatedDimension(
                        mediaView,
                        scaleDownViewDimension,
                        scaleUpViewDimension,
                        it.animatedFraction
                    )

                    DisplaySize.MINIMISED -> updateViewAnimatedDimension(
                        mediaView,
                        scaleUpViewDimension,
                        scaleDownViewDimension,
                        it.animatedFraction
                    )
                }
            }
        }

        sdkInstance.logger.log { "$tag getResizeValueAnimator(): completed" }
        // Both animators run in parallel. The set's 300 ms duration and accelerate-decelerate
        // interpolator apply to each child, so their fractions stay in step.
        return AnimatorSet().apply {
            this.playTogether(containerValueAnimator, mediaValueAnimator)
            this.interpolator = AccelerateDecelerateInterpolator()
            this.duration = 300L
        }
    }

    /**
     * Interpolates linearly between the two sizes. For example, width 540 to 1080 at fraction 0.5
     * gives 540 + 540 * 0.5 = 810. The layout params are edited in place on every frame.
     */
    private fun updateContainerAnimatedDimension(
        primaryContainer: RelativeLayout,
        mediaContainer: FrameLayout,
        initialDimension: ViewDimension,
        targetDimension: ViewDimension,
        fraction: Float,
        animateToDisplaySize: DisplaySize
    ) {
        sdkInstance.logger.log {
            "$tag updateContainerAnimatedDimension(): will update the dimension for fraction=$fraction and animating " +
                    "to displaySize: $animateToDisplaySize"
        }
        val currentWidth =
            (initialDimension.width + (targetDimension.width - initialDimension.width) * fraction).toInt()

        val currentHeight =
            (initialDimension.height + (targetDimension.height - initialDimension.height) * fraction).toInt()

        sdkInstance.logger.log {
            "$tag updateContainerAnimatedDimension(): currentWidth= $currentWidth currentHeight=$currentHeight"
        }
        // The media container always takes the full interpolated width and height, whichever
        // direction the animation runs.
        mediaContainer.layoutParams.also {
            it.width = currentWidth
            it.height = currentHeight
        }
        (mediaContainer.parent as View).layoutParams.also {
            it.width = currentWidth
            // When shrinking, the parent and primary container switch to WRAP_CONTENT height on
            // every frame, so they follow the media container's shrinking height rather than the
            // style height. Only growing sets explicit heights.
            if (animateToDisplaySize == DisplaySize.FULLSCREEN) {
                it.height = currentHeight
            } else {
                it.height = WRAP_CONTENT
            }
        }
        primaryContainer.layoutParams.also {
            it.width = currentWidth
            if (animateToDisplaySize == DisplaySize.FULLSCREEN) {
                it.height = currentHeight
            } else {
                it.height = WRAP_CONTENT
            }
        }
        sdkInstance.logger.log {
            "$tag updateContainerAnimatedDimension(): updated dimensions for fraction=$fraction and " +
                    "animating to displaySize: $animateToDisplaySize"
        }
    }

    /**
     * Uses the same linear interpolation as the container, keeps the view centred, and reassigns
     * the layout params. The view's params must be FrameLayout.LayoutParams.
     */
    private fun updateViewAnimatedDimension(
        view: View,
        initialDimension: ViewDimension,
        targetDimension: ViewDimension,
        fraction: Float
    ) {
        val currentWidth =
            (initialDimension.width + (targetDimension.width - initialDimension.width) * fraction).toInt()

        val currentHeight =
            (initialDimension.height + (targetDimension.height - initialDimension.height) * fraction).toInt()

        sdkInstance.logger.log {
            "$tag updateViewAnimatedDimension(): currentWidth= $currentWidth currentHeight=$currentHeight"
        }
        (view.layoutParams as FrameLayout.LayoutParams).also {
            it.gravity = Gravity.CENTER
            it.width = currentWidth
            it.height = currentHeight
            view.layoutParams = it
        }
    }

    /**
     * When muted, the unmute button is shown and the mute button hidden, so the visible button
     * always offers the opposite action.
     */
    fun handleAudioController(isMuted: Boolean, muteButton: View, unmuteButton: View) {
        if (isMuted) {
            muteButton.visibility = GONE
            unmuteButton.visibility = VISIBLE
        } else {
            muteButton.visibility = VISIBLE
            unmuteButton.visibility = GONE
        }
    }

    /**
     * Hides the background image when the nudge starts minimised, then replaces any previous
     * listener with one tied to this image view.
     */
    fun handleBackgroundImageForResizeableNudge(containerStyle: ContainerStyle, imageView: ImageView) {
        sdkInstance.logger.log { "$tag handleBackgroundImageForResizeableNudge() : " }
        if (containerStyle.displaySize == DisplaySize.MINIMISED) {
            imageView.visibility = GONE
        }

        onInAppDisplaySizeChangeListener = object : OnInAppDisplaySizeChangeListener {
            override fun onDisplaySizeChangeStart(currentDisplaySize: DisplaySize) {
                sdkInstance.logger.log {
                    "$tag handleBackgroundImageForResizeableNudge() : onDisplaySizeChangeStart(): " +
                            "currentDisplaySize: $currentDisplaySize"
                }
                // The argument is the size being left. Leaving MINIMISED shows the image as
                // scale-up begins, and leaving FULLSCREEN hides it as shrinking begins.
                val visibility = if (currentDisplaySize == DisplaySize.MINIMISED) VISIBLE else GONE
                imageView.visibility = visibility
            }

            override fun onDisplaySizeChangeEnd(currentDisplaySize: DisplaySize) {
                sdkInstance.logger.log {
                    "$tag handleBackgroundImageForResizeableNudge() : onDisplaySizeChangeEnd(): " +
                            "currentDisplaySize: $currentDisplaySize"
                }
                // Arriving at MINIMISED hides the image again at the end of the shrink. Arriving
                // at FULLSCREEN leaves the visibility set at start unchanged.
                if (currentDisplaySize == DisplaySize.MINIMISED) {
                    imageView.visibility = GONE
                }
            }
        }
        sdkInstance.logger.log { "$tag handleBackgroundImageForResizeableNudge() : completed" }
    }

    fun showMediaController(controllerView: View, autoHide: Boolean) {
        sdkInstance.logger.log { "$tag showMediaController(): " }
        // isVisible is true only for VISIBLE, so a controller that is GONE or INVISIBLE is faded
        // in, while an already visible one is left alone and no new auto-hide is scheduled.
        if (controllerView.isVisible) return

        val fadeInAnimation =
            AnimationUtils.loadAnimation(context, R.anim.fade_in).apply {
                duration = 300L
                // fillAfter keeps the end state of the fade-in once it finishes.
                fillAfter = true
            }
        controllerView.apply {
            setAnimation(fadeInAnimation)
            visibility = VISIBLE
        }

        if (autoHide) {
            try {
                // Hides the controller after 1500 ms with a fade-out, unless something else
                // already set it to GONE. Each call with autoHide posts its own callback. The try
                // block covers only the posting, not exceptions thrown later inside the callback.
                controllerView.postDelayed({
                    if (controllerView.visibility != GONE) {
                        AnimationUtils.loadAnimation(context, R.anim.fade_out).apply {
                            duration = 300L
                            fillAfter = false
                            controllerView.setAnimation(this)
                        }
                        controllerView.visibility = GONE
                    }
                }, 1500L)
            } catch (throwable: Throwable) {
                sdkInstance.logger.log(LogLevel.ERROR, throwable) { "$tag showMediaController(): " }
            }

        }
        sdkInstance.logger.log { "$tag showMediaController(): completed" }
    }
}
