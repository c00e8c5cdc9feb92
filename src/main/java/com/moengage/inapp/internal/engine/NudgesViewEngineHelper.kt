package com.moengage.inapp.internal.engine

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.R
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.exceptions.VideoNotFoundException
import com.moengage.inapp.internal.getUnspecifiedViewDimension
import com.moengage.inapp.internal.listeners.OnInAppDisplaySizeChangeListener
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.Margin
import com.moengage.inapp.internal.model.MediaMeta
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.Spacing
import com.moengage.inapp.internal.model.ViewCreationMeta
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.model.style.ContainerStyle
import com.moengage.inapp.internal.model.style.ImageStyle
import com.moengage.inapp.internal.model.style.InAppStyle
import com.moengage.inapp.internal.repository.InAppFileManager
import com.moengage.inapp.internal.widgets.MoEVideoView
import com.moengage.inapp.model.enums.InAppPosition
import java.io.IOException

/**
 * Utility class with helper methods to provide reusable functions for creating the view.
 *
 * @property context android specific context.
 * @property sdkInstance current InApp instance.
 * @property payload campaign payload. Might contain widgets.
 * @property mediaManager media manager to fetch the media.
 * @property densityScale screen density.
 */
internal class NudgesViewEngineHelper(
    private val context: Context,
    val sdkInstance: SdkInstance,
    private val viewCreationMeta: ViewCreationMeta,
    val payload: NativeCampaignPayload,
    private val mediaManager: InAppFileManager,
    private val densityScale: Float,
) {
    val tag = "InApp_7.1.2_NudgesViewEngineHelper"
    var onInAppDisplaySizeChangeListener: OnInAppDisplaySizeChangeListener? = null
        private set
    /**
     * Assigned only once the video is prepared; until then setVolume, and with it the mute and
     * unmute taps, leaves the volume as it is.
     */
    private lateinit var mediaPlayer: MediaPlayer

    fun getFullScreenViewDimension(primaryContainerStyle: InAppStyle): ViewDimension =
        getFullScreenViewDimension(sdkInstance, viewCreationMeta, primaryContainerStyle)

    /**
     * Creates a container with image view
     *
     * @param primaryContainerLayout primary container for the image view
     * @param imageView image view placed within container
     * @param imageStyle image style of image view
     * @param displaySize display size of image view
     *
     * @return frame layout container holding the image view and its controller
     */
    fun createContainerForResizeableImageView(
        primaryContainerLayout: RelativeLayout,
        imageView: ImageView,
        imageStyle: ImageStyle,
        displaySize: DisplaySize,
    ): FrameLayout {
        sdkInstance.logger.log { "$tag createContainerForResizeableImageView() : will create image view" }

        val container = FrameLayout(context)
        container.addView(imageView)

        val imageController = getImageController(
            primaryContainerLayout,
            container,
            ViewDimension(
                imageStyle.realWidth.toInt(),
                imageStyle.realHeight.toInt()
            ),
            displaySize,
            imageView
        )
        container.addView(imageController)

        // Each tap shows the controller again, and it hides itself after the auto dismiss delay.
        container.setOnClickListener {
            showMediaController(imageController, true)
        }
        showMediaController(imageController, true)

        sdkInstance.logger.log { "$tag createContainerForResizeableImageView() : completed" }

        return container
    }


    /**
     * Creates video view layout with controllers.
     *
     * @param widget widget associated to the video.
     * @param parentOrientation orientation of the parent to produce correct view.
     * @param primaryContainerLayout primary/base container layout is required to change display size.
     * @param toExclude view dimension whose width is excluded from the video width.
     * @return Container holding the video view and its controller.
     */
    @Throws(CouldNotCreateViewException::class, VideoNotFoundException::class, IOException::class)
    fun createVideoView(
        widget: InAppWidget,
        parentOrientation: Orientation,
        primaryContainerLayout: RelativeLayout,
        toExclude: ViewDimension
    ): View {
        sdkInstance.logger.log { "$tag createVideoView() : Will create this widget: $widget" }
        val primaryContainerStyle =
            (payload.primaryContainer ?: throw CouldNotCreateViewException(
                "Primary container is not defined."
            )).style as ContainerStyle

        // Rejecting a null size here lets the later when blocks cover only the two sizes.
        if (primaryContainerStyle.displaySize == null) {
            throw CouldNotCreateViewException("'displaySize' is not defined for primary container.")
        }

        val viewHolder = FrameLayout(context)
        val videoView = MoEVideoView(context)
        // A null URI from the media manager aborts creation instead of building an empty player.
        val videoUri = mediaManager.getVideoFromUrl(widget.component.content, payload.campaignId)
            ?: throw VideoNotFoundException("Error while fetching video from url: ${widget.component.content}")
        videoView.setVideoURI(videoUri)

        val videoMeta = getVideoMeta(videoUri)

        val campaignDimension = getViewDimensionsFromPercentage(
            viewCreationMeta.deviceDimensions,
            primaryContainerStyle
        )
        sdkInstance.logger.log { "$tag createVideoView(): Campaign Dimension: $campaignDimension" }

        sdkInstance.logger.log { "$tag createVideoView(): Video Dimension: ${videoMeta.dimension}" }

        when (primaryContainerStyle.displaySize) {
            DisplaySize.FULLSCREEN -> {
                val fullScreenDimension = getFullScreenViewDimension(primaryContainerStyle)
                sdkInstance.logger.log { "$tag createVideoView(): fullScreen dimension: $fullScreenDimension" }

                // The height follows the video's aspect ratio at full-screen width. For example, a
                // 1920x1080 video at 1040 px wide gives 1080 * 1040 / 1920 = 585 px.
                campaignDimension.width = fullScreenDimension.width
                campaignDimension.height =
                    videoMeta.dimension.height * campaignDimension.width / videoMeta.dimension.width
            }
            DisplaySize.MINIMISED -> {
                campaignDimension.height =
                    videoMeta.dimension.height * campaignDimension.width / videoMeta.dimension.width
            }
        }
        sdkInstance.logger.log { "$tag createVideoView(): final computed dimension: $campaignDimension" }

        // Subtracted only after the height was derived, so the height keeps the ratio of the full
        // width rather than of the narrowed one.
        campaignDimension.width -= toExclude.width
        val layoutParams = FrameLayout.LayoutParams(campaignDimension.width, campaignDimension.height)
        layoutParams.gravity = Gravity.CENTER
        videoView.layoutParams = layoutParams

        viewHolder.addView(videoView)
        val videoController = getVideoController(
            videoView,
            primaryContainerLayout,
            viewHolder,
            videoMeta,
            primaryContainerStyle.displaySize
        )
        // Preparation is asynchronous, so the player handle, the volume and the final size can
        // only be set here. Full screen recomputes the layout params from the decoded video size;
        // minimised keeps the campaign size computed above, at its full width.
        videoView.setOnPreparedListener {
            sdkInstance.logger.log(message = VideoPrepareLogMessage(this, it))
            it.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            mediaPlayer = it
            // A video without an audio track starts muted, and one with audio starts unmuted,
            // which matches the mute button shown first by the controller.
            setVolume(!videoMeta.hasAudio)
            showMediaController(videoController, true)
            when (primaryContainerStyle.displaySize) {
                DisplaySize.FULLSCREEN -> {
                    val fullScreenDimension =
                        getFullScreenViewDimension(primaryContainerStyle)
                    videoView.layoutParams.width = fullScreenDimension.width
                    videoView.layoutParams.height =
                        it.videoHeight * fullScreenDimension.width / it.videoWidth
                }
                DisplaySize.MINIMISED -> {
                    videoView.layoutParams.width = campaignDimension.width + toExclude.width
                    videoView.layoutParams.height = campaignDimension.height
                }
            }
        }

        // Playback is tied to the window: it starts each time the view is attached and pauses on
        // detach, so the player never runs while the view is off screen.
        videoView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                sdkInstance.logger.log(message = AttachedToWindowLogMessage(this@NudgesViewEngineHelper))
                videoView.start()
            }

            override fun onViewDetachedFromWindow(view: View) {
                sdkInstance.logger.log(message = DetachedFromWindowLogMessage(this@NudgesViewEngineHelper))
                videoView.pause()
            }
        })

        viewHolder.setOnClickListener {
            showMediaController(videoController, true)
        }

        // At the end of playback the controller stays visible with no auto dismiss, so the play
        // button is left on screen to replay.
        videoView.setOnCompletionListener {
            videoView.pause()
            showMediaController(videoController, false)
        }

        viewHolder.addView(videoController)

        val videoViewContainerLayoutParams =
            LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        // The weight only takes effect when the parent is a LinearLayout. Gravity follows the
        // parent's orientation.
        videoViewContainerLayoutParams.weight = 0.9F
        setLayoutGravity(videoViewContainerLayoutParams, parentOrientation)
        viewHolder.layoutParams = videoViewContainerLayoutParams
        sdkInstance.logger.log { "$tag createVideoView() : created widget: $widget" }

        return viewHolder
    }

    /**
     * Create image controller with display size buttons.
     *
     * @param primaryContainerLayout primary container layout is required to change display size.
     * @param imageDimension the dimension of image to create proper view for controller.
     * @param displaySize display size of the view.
     * @param imageView image within image controller view.
     */
    private fun getImageController(
        primaryContainerLayout: RelativeLayout,
        imageContainer: FrameLayout,
        imageDimension: ViewDimension,
        displaySize: DisplaySize,
        imageView: ImageView,
    ): FrameLayout {
        sdkInstance.logger.log { "$tag createImageController(): Will create the image/gif controller" }

        val controllerView = FrameLayout(context)

        attachDisplaySizeControllers(
            primaryContainerLayout,
            imageContainer,
            imageDimension,
            displaySize,
            controllerView,
            imageView
        )

        val layoutParams: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        controllerView.layoutParams = layoutParams
        // The controller starts hidden, so the first showMediaController call passes its
        // visibility check and fades it in.
        controllerView.visibility = GONE

        sdkInstance.logger.log { "$tag createImageController(): Will create the image/gif controller" }
        return controllerView
    }

    /**
     * Attach the display size controllers to the view.
     *
     * @param primaryContainerLayout primary container layout is required to change display size.
     * @param mediaContainer media container layout is required to change display size.
     * @param mediaDimension the dimension of the media to create proper view for controller.
     * @param displaySize display size of the view.
     * @param controllerContainer controller container layout to which the display size buttons are added.
     * @param mediaView media view is required to change display size.
     */
    private fun attachDisplaySizeControllers(
        primaryContainerLayout: RelativeLayout,
        mediaContainer: FrameLayout,
        mediaDimension: ViewDimension,
        displaySize: DisplaySize,
        controllerContainer: FrameLayout,
        mediaView: View,
    ) {
        sdkInstance.logger.log { "$tag addScreenControllers(): Will try to add displaySize controllers to media controller" }

        val fullScreenBtn = getControllerButton(
            Gravity.BOTTOM or Gravity.END,
            R.drawable.moengage_inapp_fullscreen
        )

        val minimiseBtn = getControllerButton(
            Gravity.BOTTOM or Gravity.END,
            R.drawable.moengage_inapp_minimise
        )

        fullScreenBtn.setOnClickListener {
            val animation = getResizeValueAnimator(
                primaryContainerLayout,
                mediaContainer,
                mediaDimension,
                DisplaySize.FULLSCREEN,
                mediaView
            )
            animation.addListener(
                DisplaySizeFullscreenAnimatorListener(
                    this,
                    primaryContainerLayout,
                    mediaContainer,
                    fullScreenBtn,
                    minimiseBtn,
                    animation
                )
            )
            animation.start()
        }

        controllerContainer.addView(fullScreenBtn)

        minimiseBtn.setOnClickListener {
            val animation = getResizeValueAnimator(
                primaryContainerLayout,
                mediaContainer,
                mediaDimension,
                DisplaySize.MINIMISED,
                mediaView
            )
            animation.addListener(
                DisplaySizeMinimiseAnimatorListener(
                    this,
                    primaryContainerLayout,
                    minimiseBtn,
                    fullScreenBtn,
                    animation
                )
            )
            animation.start()
        }
        controllerContainer.addView(minimiseBtn)

        // Only one of the two resize buttons is visible at a time: the one that switches away from
        // the current size.
        when (displaySize) {
            DisplaySize.FULLSCREEN -> {
                fullScreenBtn.visibility = View.GONE
                minimiseBtn.visibility = View.VISIBLE
            }
            DisplaySize.MINIMISED -> {
                fullScreenBtn.visibility = View.VISIBLE
                minimiseBtn.visibility = View.GONE
            }
        }
        sdkInstance.logger.log { "$tag addScreenControllers(): displaySize controllers added successfully. Default displaySize: $displaySize" }
    }

    /**
     * Create individual view buttons used in fullscreen video and image view
     *
     * @param gravity of view button
     * @param resId drawable resource associated with button
     */
    private fun getControllerButton(gravity: Int, resId: Int): ImageView {
        sdkInstance.logger.log { "$tag getControllerButton() : " }

        val imageBitmap = generateBitmapFromRes(sdkInstance, context, resId)

        // A missing bitmap throws IllegalStateException and aborts creating the whole controller.
        checkNotNull(imageBitmap) { "getControllerButton() : Couldn't create controller button, imageBitmap is null." }

        val imageView = ImageView(context)
        // 48 is scaled to pixels by density. At a density of 2.0 the button is 96x96 px with 16 px
        // padding.
        val imageViewDimension = ViewDimension(
            (48 * densityScale).toInt(),
            (48 * densityScale).toInt()
        )
        imageView.setImageBitmap(imageBitmap)
        val layoutParams = FrameLayout.LayoutParams(
            imageViewDimension.width,
            imageViewDimension.height
        )
        layoutParams.gravity = gravity
        val padding = (8 * densityScale).toInt()
        imageView.setPadding(padding, padding, padding, padding)
        imageView.layoutParams = layoutParams
        imageView.isClickable = true

        sdkInstance.logger.log { "$tag getControllerButton() : completed" }
        return imageView
    }

    /**
     * Create video controller with display size buttons.
     *
     * @param videoView video view controlled by the play and pause buttons.
     * @param primaryContainerLayout primary container layout is required to change display size.
     * @param videoContainer video container layout is required to change display size.
     * @param mediaMeta metadata of video, e.g. dimensions, audioexistence
     * @param displaySize display size of the view.
     */
    private fun getVideoController(
        videoView: MoEVideoView,
        primaryContainerLayout: RelativeLayout,
        videoContainer: FrameLayout,
        mediaMeta: MediaMeta,
        displaySize: DisplaySize
    ): FrameLayout {
        sdkInstance.logger.log { "$tag getVideoController() : Will create video controller" }

        val controllerView = FrameLayout(context)

        val playButton = getControllerButton(
            Gravity.CENTER,
            R.drawable.moengage_inapp_play
        )
        playButton.setOnClickListener {
            videoView.start()
        }
        playButton.visibility = View.GONE
        controllerView.addView(playButton)

        val pauseButton = getControllerButton(
            Gravity.CENTER,
            R.drawable.moengage_inapp_pause
        )
        pauseButton.setOnClickListener {
            videoView.pause()
        }
        pauseButton.visibility = View.GONE
        controllerView.addView(pauseButton)
        videoView.setVideoPlaybackListener(
            VideoPlaybackControllerListener(videoView, playButton, pauseButton)
        )

        if (mediaMeta.hasAudio) {
            val muteButton = getControllerButton(
                Gravity.START or Gravity.BOTTOM,
                R.drawable.moengage_inapp_mute
            )

            val unMuteButton = getControllerButton(
                Gravity.START or Gravity.BOTTOM,
                R.drawable.moengage_inapp_unmute
            )

            muteButton.setOnClickListener {
                setVolume(true)
                handleAudioController(true, muteButton, unMuteButton)
            }

            unMuteButton.setOnClickListener {
                setVolume(false)
                handleAudioController(false, muteButton, unMuteButton)
            }

            controllerView.addView(muteButton)
            controllerView.addView(unMuteButton)

            // The initial state shows the mute button, which matches the unmuted start that
            // setVolume gives videos with audio.
            handleAudioController(false, muteButton, unMuteButton)
        }

        attachDisplaySizeControllers(
            primaryContainerLayout,
            videoContainer,
            mediaMeta.dimension,
            displaySize,
            controllerView,
            videoView
        )

        val layoutParams: FrameLayout.LayoutParams =
            FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        controllerView.layoutParams = layoutParams
        controllerView.visibility = GONE

        sdkInstance.logger.log { "$tag getVideoController() : completed" }
        return controllerView
    }

    /**
     * Fetches video meta content such as dimension, audio availability
     *
     * @param videoUri video file stored in local storage.
     */
    @Throws(CouldNotCreateViewException::class, IOException::class)
    private fun getVideoMeta(videoUri: Uri): MediaMeta {
        sdkInstance.logger.log { "$tag getVideoMeta() : " }

        // The retriever is released in finally on every path, including when metadata parsing
        // fails.
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, videoUri)
            val width = retriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
            )
                ?: throw CouldNotCreateViewException("unable to parse video width")

            val height = retriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
            )
                ?: throw CouldNotCreateViewException("unable to parse video height")

            // A missing audio key counts as no audio.
            val hasAudio = retriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO
            )?.equals("yes", ignoreCase = true) ?: false

            return MediaMeta(
                dimension = ViewDimension(width.toInt(), height.toInt()),
                hasAudio = hasAudio
            ).also { sdkInstance.logger.log { "$tag getVideoMeta() : metadata: $it" } }
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag unable to fetch video dimensions" }
            throw CouldNotCreateViewException("unable to fetch video dimensions")
        } finally {
            retriever.release()
        }
    }

    /**
     * Handle audio controller, show and hide view depending upon isMute
     *
     * @param isMute status of mute button.
     * @param muteButton mute button within controller to enable and disable volume.
     * @param unMuteButton unmute button within controller to enable and disable volume.
     */
    private fun handleAudioController(isMute: Boolean, muteButton: View, unMuteButton: View) {
        if (isMute) {
            muteButton.visibility = View.GONE
            unMuteButton.visibility = View.VISIBLE
        } else {
            muteButton.visibility = View.VISIBLE
            unMuteButton.visibility = View.GONE
        }
    }

    /**
     * Display the screen media controllers after tapping the image or video.
     *
     * @param controllerView video button combined with mute and unmute button.
     * @param autoDismiss auto dismiss the controller after 1500 ms.
     */
    private fun showMediaController(controllerView: View, autoDismiss: Boolean) {
        sdkInstance.logger.log { "$tag showMediaController(): " }

        // Returning early while the controller is visible keeps repeated taps from restarting the
        // fade or queueing extra delayed hides.
        if (controllerView.visibility == VISIBLE) return

        val fadeInAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        fadeInAnimation.duration = 300
        fadeInAnimation.fillAfter = true
        controllerView.animation = fadeInAnimation
        controllerView.visibility = VISIBLE
        if (autoDismiss) {
            try {
                // The controller hides itself after 1500 ms. The check inside skips the fade out
                // if something already hid it.
                controllerView.postDelayed({
                    if (controllerView.visibility == GONE) return@postDelayed
                    val fadeOutAnimation: Animation =
                        AnimationUtils.loadAnimation(context, R.anim.fade_out)
                    fadeOutAnimation.duration = 300
                    fadeOutAnimation.fillAfter = false
                    controllerView.animation = fadeOutAnimation
                    controllerView.visibility = GONE
                }, 1500)
            } catch (t: Throwable) {
                sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag showMediaController(): " }
            }
        }
        sdkInstance.logger.log { "$tag showMediaController(): completed" }
    }

    /**
     * Get the resize value animator for the nudges resize functionality
     *
     * @param primaryContainerLayout primary container layout is required to change display size.
     * @param mediaContainer media container layout is required to change display size.
     * @param mediaDimension dimension of the media, used to keep its aspect ratio.
     * @param displaySize display size to animate to.
     * @param mediaView media view resized along with the containers.
     */
    private fun getResizeValueAnimator(
        primaryContainerLayout: RelativeLayout,
        mediaContainer: FrameLayout,
        mediaDimension: ViewDimension,
        displaySize: DisplaySize,
        mediaView: View,
    ): AnimatorSet {
        sdkInstance.logger.log { "$tag getResizeValueAnimator(): will try build animator according to displaySize=$displaySize" }

        val primaryContainer = payload.primaryContainer ?: throw CouldNotCreateViewException(
            "primary container not defined"
        )

        val initialViewDimension = ViewDimension(
            primaryContainerLayout.layoutParams.width,
            primaryContainerLayout.layoutParams.height
        )
        // WRAP_CONTENT is a negative sentinel, not a size, so the real height is measured before
        // it is used as an animation start value.
        if (initialViewDimension.height == LayoutParams.WRAP_CONTENT) initialViewDimension.height =
            getUnspecifiedViewDimension(primaryContainerLayout).height

        sdkInstance.logger.log { "$tag getResizeValueAnimator(): initial view dimension=$initialViewDimension" }

        val fullscreenVideoDimension = getFullScreenViewDimension(primaryContainer.style)
        // The media height is scaled to the target width to keep its ratio. For example, 1080x1920
        // media at 1040 wide gives 1920 * 1040 / 1080 = 1848.
        fullscreenVideoDimension.height =
            mediaDimension.height * fullscreenVideoDimension.width / mediaDimension.width
        sdkInstance.logger.log { "$tag getResizeValueAnimator(): fullscreen video dimension=$fullscreenVideoDimension" }

        val minimisedVideoDimension = getViewDimensionsFromPercentage(
            viewCreationMeta.deviceDimensions,
            primaryContainer.style
        )
        sdkInstance.logger.log { "$tag getResizeValueAnimator(): minimised video dimension=$minimisedVideoDimension" }
        minimisedVideoDimension.height =
            mediaDimension.height * minimisedVideoDimension.width / mediaDimension.width

        // The containers animate to the plain container size, while the media view animates to the
        // ratio-kept sizes computed above.
        val targetedViewDimension = when (displaySize) {
            DisplaySize.FULLSCREEN -> getFullScreenViewDimension(primaryContainer.style)
            DisplaySize.MINIMISED -> getViewDimensionsFromPercentage(
                viewCreationMeta.deviceDimensions,
                primaryContainer.style
            )
        }
        sdkInstance.logger.log { "$tag getResizeValueAnimator(): target view dimension=$targetedViewDimension" }

        // Both animators run from 0 to 1 and act only through animatedFraction, so the
        // AnimatorSet's interpolator and 300 ms duration control the timing of both.
        val containerAnimation = ValueAnimator.ofFloat(0F, 1F).apply {
            addUpdateListener {
                updateContainerAnimatedDimension(
                    primaryContainerLayout,
                    mediaContainer,
                    initialViewDimension,
                    targetedViewDimension,
                    it.animatedFraction,
                    displaySize
                )
            }
        }

        val videoAnimation = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                when (displaySize) {
                    DisplaySize.FULLSCREEN -> updateViewAnimatedDimension(
                        mediaView,
                        minimisedVideoDimension,
                        fullscreenVideoDimension,
                        it.animatedFraction
                    )
                    DisplaySize.MINIMISED -> updateViewAnimatedDimension(
                        mediaView,
                        fullscreenVideoDimension,
                        minimisedVideoDimension,
                        it.animatedFraction
                    )
                }
            }
        }

        sdkInstance.logger.log { "$tag getResizeValueAnimator(): completed" }
        return AnimatorSet().apply {
            playTogether(containerAnimation, videoAnimation)
            interpolator = AccelerateDecelerateInterpolator()
            duration = 300
        }
    }

    /**
     * Internal function which updates view dimension for animation process.
     *
     * @param view media view
     * @param initialViewDimension start animation value
     * @param targetViewDimension end animation value
     * @param fraction animated fraction between start and end
     */
    private fun updateViewAnimatedDimension(
        view: View,
        initialViewDimension: ViewDimension,
        targetViewDimension: ViewDimension,
        fraction: Float
    ) {

        // Linear interpolation by fraction. From 500 to 1000 at fraction 0.3 gives 500 + 500 * 0.3
        // = 650.
        val currentWidth = (initialViewDimension.width +
            (targetViewDimension.width - initialViewDimension.width) * fraction).toInt()

        val currentHeight = (initialViewDimension.height +
            (targetViewDimension.height - initialViewDimension.height) * fraction).toInt()

        sdkInstance.logger.log { "$tag updateViewAnimatedDimension(): currentWidth= $currentWidth currentHeight=$currentHeight" }

        val params = view.layoutParams
        params.width = currentWidth
        params.height = currentHeight
        view.layoutParams = params
    }

    /**
     * Internal function which updates container dimensions for animation process.
     *
     * @param primaryContainerLayout independent primary container.
     * @param mediaContainer second nest layer associated to view after primary container.
     * @param initialViewDimension start animation value
     * @param targetViewDimension end animation value
     * @param fraction animated fraction between start and end
     */
    private fun updateContainerAnimatedDimension(
        primaryContainerLayout: RelativeLayout,
        mediaContainer: FrameLayout,
        initialViewDimension: ViewDimension,
        targetViewDimension: ViewDimension,
        fraction: Float,
        animateToDisplaySize: DisplaySize,
    ) {

        sdkInstance.logger.log { "$tag updateContainerAnimatedDimension(): will update the dimension for fraction=$fraction and animating to displaySize: $animateToDisplaySize" }

        val currentWidth = (initialViewDimension.width +
            (targetViewDimension.width - initialViewDimension.width) * fraction).toInt()

        val currentHeight = (initialViewDimension.height +
            (targetViewDimension.height - initialViewDimension.height) * fraction).toInt()

        sdkInstance.logger.log { "$tag updateContainerAnimatedDimension(): currentWidth= $currentWidth currentHeight=$currentHeight" }

        val viewHolderParams = mediaContainer.layoutParams
        viewHolderParams.width = currentWidth
        viewHolderParams.height = currentHeight

        // The media container must already have a View parent when the animation runs, or this
        // cast fails.
        val videoContainerParams = (mediaContainer.parent as View).layoutParams
        videoContainerParams.width = currentWidth
        // When minimising, the outer containers go back to WRAP_CONTENT on every frame and shrink
        // to their content, while the media container itself still takes the interpolated height.
        if (animateToDisplaySize == DisplaySize.FULLSCREEN) {
            videoContainerParams.height = currentHeight
        } else {
            videoContainerParams.height = LayoutParams.WRAP_CONTENT
        }

        val primaryContainerLayoutParams = primaryContainerLayout.layoutParams
        primaryContainerLayoutParams.width = currentWidth
        if (animateToDisplaySize == DisplaySize.FULLSCREEN) {
            primaryContainerLayoutParams.height = currentHeight
        } else {
            primaryContainerLayoutParams.height = LayoutParams.WRAP_CONTENT
        }

        sdkInstance.logger.log { "$tag updateContainerAnimatedDimension(): updated dimensions for fraction=$fraction and animating to displaySize: $animateToDisplaySize" }
    }

    /**
     * To set the video volume state/
     *
     * @param isMute true to mute the video. else false will unmute.
     */
    private fun setVolume(isMute: Boolean) {
        sdkInstance.logger.log { "$tag setVolume(): will try to update the media state to isMute=$isMute" }
        if (!::mediaPlayer.isInitialized) {
            sdkInstance.logger.log(message = MediaPlayerNotInitializedLogMessage(this))
            return
        }
        val volume = if (isMute) 0F else 1F
        mediaPlayer.setVolume(volume, volume)
        sdkInstance.logger.log { "$tag setVolume(): updated media state to isMute=$isMute" }
    }

    fun handleBackgroundImageForResizeableNudge(
        containerStyle: ContainerStyle,
        imageView: ImageView
    ) {
        sdkInstance.logger.log { "$tag handleBackgroundImageForResizeableNudge() : " }

        // A nudge that starts minimised starts with its background image hidden.
        if (containerStyle.displaySize == DisplaySize.MINIMISED) {
            imageView.visibility = GONE
        }

        setOnInAppDisplaySizeChangeListener(
            object : OnInAppDisplaySizeChangeListener {

                override fun onDisplaySizeChangeStart(currentDisplaySize: DisplaySize) {
                    sdkInstance.logger.log(
                        message = DisplaySizeChangeStartLogMessage(this@NudgesViewEngineHelper, currentDisplaySize)
                    )
                    // The image is shown when leaving the minimised size and hidden when leaving
                    // full screen, so the background image appears only in full screen.
                    imageView.visibility =
                        if (currentDisplaySize == DisplaySize.MINIMISED) VISIBLE else GONE
                }

                override fun onDisplaySizeChangeEnd(currentDisplaySize: DisplaySize) {
                    sdkInstance.logger.log(
                        message = DisplaySizeChangeEndLogMessage(this@NudgesViewEngineHelper, currentDisplaySize)
                    )
                    // Hiding again at the end of a minimise covers any change to visibility made
                    // during the animation.
                    if (currentDisplaySize == DisplaySize.MINIMISED) {
                        imageView.visibility = GONE
                    }
                }
            }
        )
        sdkInstance.logger.log { "$tag handleBackgroundImageForResizeableNudge() : completed" }
    }

    /**
     * Set the listener for the inapp display size change.
     *
     * @param listener the listener to set.
     */
    fun setOnInAppDisplaySizeChangeListener(listener: OnInAppDisplaySizeChangeListener?) {
        onInAppDisplaySizeChangeListener = listener
    }

    @Throws(CouldNotCreateViewException::class)
    fun setPrimaryContainerDimensions(
        containerLayout: RelativeLayout,
        containerStyle: ContainerStyle,
        campaignDimensions: ViewDimension
    ) {
        sdkInstance.logger.log { "$tag setPrimaryContainerDimensions() : will set primary container dimensions for nudges." }

        // For full screen the caller's campaignDimensions object is overwritten with the
        // full-screen size. The height then fills the parent, and the computed height is ignored.
        val containerLayoutParams = if (containerStyle.displaySize == DisplaySize.FULLSCREEN) {
            val fullScreenDimension = getFullScreenViewDimension(containerStyle)
            sdkInstance.logger.log { "$tag setPrimaryContainerDimensions() : fullScreen dimension: $fullScreenDimension" }

            campaignDimensions.width = fullScreenDimension.width
            campaignDimensions.height = fullScreenDimension.height

            FrameLayout.LayoutParams(campaignDimensions.width, MATCH_PARENT)
        } else {
            FrameLayout.LayoutParams(campaignDimensions.width, WRAP_CONTENT)
        }

        val padding = transformMarginForInAppPosition(
            containerStyle.margin,
            payload.position
        )

        // The gravity comes from the position first. Full screen adds TOP to it below.
        setLayoutGravity(sdkInstance, containerLayoutParams, payload.position)

        when (containerStyle.displaySize) {
            DisplaySize.FULLSCREEN -> {
                containerLayoutParams.gravity = containerLayoutParams.gravity or Gravity.TOP
                containerLayoutParams.setMargins(
                    padding.left,
                    padding.top + viewCreationMeta.statusBarHeight,
                    padding.right,
                    padding.bottom
                )
            }
            DisplaySize.MINIMISED -> {
                containerLayoutParams.setMargins(
                    padding.left,
                    padding.top + viewCreationMeta.statusBarHeight,
                    padding.right,
                    padding.bottom
                )
            }
            // With no display size set, the margins from the position are used unchanged.
            null -> {
                containerLayoutParams.setMargins(
                    padding.left,
                    padding.top,
                    padding.right,
                    padding.bottom
                )
            }
        }

        containerLayout.layoutParams = containerLayoutParams

        sdkInstance.logger.log { "$tag setPrimaryContainerDimensions() : " }
    }

    @Throws(CouldNotCreateViewException::class)
    fun transformMarginForInAppPosition(margin: Margin, position: InAppPosition): Spacing {
        var transformedMargin = transformMargin(
            sdkInstance,
            viewCreationMeta.deviceDimensions,
            margin
        )

        sdkInstance.logger.log { "$tag transformMarginForInAppPosition() : Position: $position" }
        sdkInstance.logger.log { "$tag transformMarginForInAppPosition() : viewCreationMeta: $viewCreationMeta" }

        // Only TOP and the bottom positions are supported. Any other position throws.
        when (position) {

            InAppPosition.TOP -> {
                // Spacing takes left, right, top, bottom in that order, not clockwise.
                transformedMargin = Spacing(
                    transformedMargin.left,
                    transformedMargin.right,
                    transformedMargin.top + viewCreationMeta.statusBarHeight,
                    transformedMargin.bottom
                )
            }

            // Bottom positions are pushed up by the navigation bar height so the nudge is not
            // covered by it.
            InAppPosition.BOTTOM,
            InAppPosition.BOTTOM_LEFT,
            InAppPosition.BOTTOM_RIGHT,
            -> {
                transformedMargin = Spacing(
                    transformedMargin.left,
                    transformedMargin.right,
                    transformedMargin.top,
                    transformedMargin.bottom + viewCreationMeta.navigationBarHeight
                )
            }

            else -> throw CouldNotCreateViewException("Unsupported InApp position: $position")
        }

        return transformedMargin
    }
}
