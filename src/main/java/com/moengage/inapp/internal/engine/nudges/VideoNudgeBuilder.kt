/*
 * Builds an in-app nudge that plays a campaign video inside a FrameLayout, with a control overlay
 * on top of it. createView gets a Uri for the widget's content URL from the file manager and reads
 * the video's width, height and audio flag through getVideoMeta. It sizes the video view to the
 * video's aspect ratio and wires the error, prepared, click and completion listeners.
 * getVideoController builds the play and pause buttons, plus mute and unmute buttons when there is
 * audio; their visibility follows playback callbacks. The MediaPlayer is only captured once the
 * video is prepared, so volume changes before that are ignored.
 */
package com.moengage.inapp.internal.engine.nudges

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.R
import com.moengage.inapp.internal.InAppInstanceProvider
import com.moengage.inapp.internal.getContainerIdFromCampaignPayload
import com.moengage.inapp.internal.engine.getViewDimensionsFromPercentage
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.exceptions.VideoNotFoundException
import com.moengage.inapp.internal.listeners.VideoPlaybackListener
import com.moengage.inapp.internal.model.HtmlCampaignPayload
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.MediaMeta
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.ViewCreationMeta
import com.moengage.inapp.internal.model.configmeta.HtmlInAppConfigMeta
import com.moengage.inapp.internal.model.configmeta.InAppConfigMeta
import com.moengage.inapp.internal.model.configmeta.NudgeConfigMeta
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.repository.InAppFileManager
import com.moengage.inapp.internal.widgets.MoEVideoView

/**
 * Extends ResizeableNudgeBuilder, which provides currentDisplaySize, the container style, the
 * full-screen sizing and the controller helpers used here. mediaManager resolves the video file,
 * and inAppWidget supplies its content URL.
 */
internal class VideoNudgeBuilder(
    context: Context,
    sdkInstance: SdkInstance,
    viewCreationMeta: ViewCreationMeta,
    payload: NativeCampaignPayload,
    private val mediaManager: InAppFileManager,
    densityScale: Float,
    private val inAppWidget: InAppWidget,
) : ResizeableNudgeBuilder(sdkInstance, context, viewCreationMeta, payload, densityScale) {

    /**
     * Prefix for every log line written by this builder.
     */
    private val tag = "InApp_8.5.0_VideoNudgeBuilder"

    /**
     * One video view per builder instance, created at construction and reused by the listeners and
     * by getVideoController.
     */
    private val videoView = MoEVideoView(sdkInstance, context)
    /**
     * Set only inside the prepared listener; updateVolume checks isInitialized before touching it.
     */
    private lateinit var mediaPlayer: MediaPlayer

    override fun createView(
        parentOrientation: Orientation,
        primaryContainerLayout: RelativeLayout,
        toExclude: ViewDimension
    ): View {
        sdkInstance.logger.log { "$tag createView() : Will create video widget: $inAppWidget" }
        val primaryContainerStyle = getPrimaryContainerStyle()
        // Must be set before the sizing switch below and before getVideoController, which both
        // read it.
        currentDisplaySize = getDisplaySize()
        val videoLayout = FrameLayout(context)

        // A null content URL is passed as an empty string. A null Uri aborts view creation with
        // VideoNotFoundException before any listener is attached.
        val uri = mediaManager.getVideoFromUrl(
            url = inAppWidget.component.content.orEmpty(),
            campaignId = payload.campaignId
        ) ?: throw VideoNotFoundException("Error while fetching video from url: ${inAppWidget.component.content}")

        videoView.setOnErrorListener { _, what, extra ->
            sdkInstance.logger.log(LogLevel.ERROR) {
                "$tag createView(): onErrorListener(): error type:$what, extra: $extra"
            }

            // Dismissal is posted to the SDK task handler rather than run inside the player
            // callback. Any throwable there is logged and swallowed, so a failed dismissal never
            // reaches the caller.
            sdkInstance.taskHandler.executeRunnable {
                try {
                    sdkInstance.logger.log(LogLevel.ERROR) {
                        "$tag createView(): onErrorListener(): handling error"
                    }

                    val viewHandler = InAppInstanceProvider.getControllerForInstance(sdkInstance).viewHandler

                    // Turns the payload into the config meta that dismissInApp needs. A
                    // NON_INTRUSIVE template gets NudgeConfigMeta, which also carries the
                    // position. Other native templates get InAppConfigMeta, and HTML payloads are
                    // wrapped whole.
                    val campaignPayload = (payload as Any).let {
                        when (it) {
                            is NativeCampaignPayload -> {
                                if (it.templateType == "NON_INTRUSIVE") {
                                    NudgeConfigMeta(
                                        sdkInstance.instanceMeta.instanceId,
                                        it.campaignId,
                                        it.getContainerIdFromCampaignPayload(),
                                        it.supportedOrientations,
                                        it.position,
                                        it.inAppType,
                                        it.templateType,
                                        it.campaignName,
                                        it.campaignContext,
                                        it.primaryContainer,
                                    )
                                } else {
                                    InAppConfigMeta(
                                        sdkInstance.instanceMeta.instanceId,
                                        it.campaignId,
                                        it.getContainerIdFromCampaignPayload(),
                                        it.supportedOrientations,
                                        it.inAppType,
                                        it.templateType,
                                        it.campaignName,
                                        it.campaignContext,
                                        it.primaryContainer,
                                    )
                                }
                            }

                            is HtmlCampaignPayload -> HtmlInAppConfigMeta(
                                sdkInstance.instanceMeta.instanceId,
                                it,
                            )

                            else -> throw ClassCastException("Can't convert provided CampaignPayload to InAppConfigMeta")
                        }
                    }

                    sdkInstance.logger.log {
                        "$tag createView(): onErrorListener(): dismiss ${payload.campaignId}"
                    }
                    // Passes primaryContainerLayout so the handler can remove the view that holds
                    // this video.
                    viewHandler.dismissInApp(
                        context,
                        campaignPayload,
                        primaryContainerLayout
                    )
                } catch (t: Throwable) {
                    sdkInstance.logger.log(LogLevel.ERROR, t) {
                        "$tag createView(): onErrorListener(): "
                    }
                }
            }

            // handle error event
            true
        }

        // The Uri is given to the view before the metadata read, so a metadata failure below
        // throws after the view already has its source.
        sdkInstance.logger.log { "$tag createView(): videoUri: $uri" }
        videoView.setVideoURI(uri)
        val mediaMeta = getVideoMeta(uri)
        // Starting size comes from the device dimensions scaled by the container style's
        // percentages.
        val parentDimension = getViewDimensionsFromPercentage(viewCreationMeta.deviceDimensions, primaryContainerStyle)
        sdkInstance.logger.log {
            "$tag createView(): Campaign Dimension: $parentDimension"
        }
        sdkInstance.logger.log {
            "$tag createView(): Video Dimension: ${mediaMeta.dimension}"
        }
        // Height keeps the video's aspect ratio, multiplying before the integer division. Example:
        // for a 1920x1080 video and a width of 1000, height = 1080*1000/1920 = 562. FULLSCREEN
        // first replaces the width with the full-screen width; MINIMISED keeps the percentage
        // width.
        when (currentDisplaySize) {
            DisplaySize.FULLSCREEN -> {
                val fullScreenDimension = getFullScreenViewDimension(primaryContainerStyle)
                sdkInstance.logger.log { "$tag createView(): fullScreen dimension: $fullScreenDimension" }
                parentDimension.width = fullScreenDimension.width
                parentDimension.height = mediaMeta.dimension.height * parentDimension.width / mediaMeta.dimension.width
            }
            DisplaySize.MINIMISED -> {
                sdkInstance.logger.log { "$tag createView(): setting displaySize: minimised" }
                parentDimension.height = mediaMeta.dimension.height * parentDimension.width / mediaMeta.dimension.width
            }
        }
        sdkInstance.logger.log {
            "$tag createView(): final computed dimension: $parentDimension"
        }
        // The excluded width is taken off after the height is computed, so the height still
        // matches the full width. Example: 1000 wide minus 40 gives 960x562.
        parentDimension.width -= toExclude.width
        val videoLayoutParams = FrameLayout.LayoutParams(
            parentDimension.width,
            parentDimension.height
        ).apply {
            gravity = Gravity.CENTER
        }
        videoView.layoutParams = videoLayoutParams
        videoLayout.addView(videoView)

        val controller = getVideoController(primaryContainerLayout, videoLayout, mediaMeta, currentDisplaySize)

        // Re-sizes the view from the dimensions the player reports, which can differ from the
        // metadata values used above.
        videoView.setOnPreparedListener { player ->
            sdkInstance.logger.log {
                "$tag createView(): onPrepareListener(): currentPosition= ${player.currentPosition} " +
                    "videoHeight= ${player.videoHeight} videoWidth= ${player.videoWidth} " +
                    "aspectRatio= ${player.videoWidth / player.videoHeight.toFloat()}"
            }
            // Scales to fill the view, cropping any overflow, so the video has no letterbox bars.
            player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            // The lateinit mediaPlayer is first assigned here. An updateVolume call before this
            // point leaves the volume as it is.
            mediaPlayer = player
            // Starts muted only when the metadata reports no audio. Otherwise it starts unmuted,
            // matching the initial mute button state set in getVideoController.
            updateVolume(!mediaMeta.hasAudio)
            showMediaController(controller, true)
            when (currentDisplaySize) {
                DisplaySize.FULLSCREEN -> {
                    val fullScreenDimension = getFullScreenViewDimension(primaryContainerStyle)
                    videoView.layoutParams.width = fullScreenDimension.width
                    videoView.layoutParams.height = (player.videoHeight * fullScreenDimension.width) / player.videoWidth
                    sdkInstance.logger.log { "$tag createView(): onPrepareListener(): fullscreen dimensions: $fullScreenDimension" }
                }
                DisplaySize.MINIMISED -> {
                    // Adds toExclude back, so once prepared the minimised video again spans the
                    // full computed width.
                    videoView.layoutParams.width = parentDimension.width + toExclude.width
                    videoView.layoutParams.height = parentDimension.height
                    sdkInstance.logger.log { "$tag createView(): onPrepareListener(): minimised dimensions: $parentDimension" }
                }
            }
            // Called last, after the layout params are final.
            videoView.onMediaPlayerReady()
        }

        // Tapping anywhere on the video layout brings the controller back.
        videoLayout.setOnClickListener {
            showMediaController(controller, true)
        }

        // On completion the video is paused and rewound, so the next start replays it from the
        // beginning.
        videoView.setOnCompletionListener {
            sdkInstance.logger.log { "$tag createView(): setOnCompletion(): " }
            videoView.pause()
            videoView.resetCurrentPosition()
            showMediaController(controller, false)
        }

        // Added after the video view, so the FrameLayout draws the controller on top of the video.
        videoLayout.addView(controller)

        // The video layout expects a LinearLayout parent: it fills the width, wraps its height and
        // takes a 0.9 weight.
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            weight = 0.9f
            gravity = Gravity.CENTER
        }
        videoLayout.layoutParams = layoutParams

        sdkInstance.logger.log {
            "$tag createView() : created widget: $inAppWidget"
        }
        return videoLayout
    }

    /**
     * Builds the overlay FrameLayout. It stays hidden until showMediaController makes it visible.
     */
    private fun getVideoController(
        primaryContainerLayout: RelativeLayout,
        videoLayout: FrameLayout,
        meta: MediaMeta,
        currentDisplaySize: DisplaySize
    ): FrameLayout {
        sdkInstance.logger.log { "$tag getVideoController() : Will create video controller" }
        val controller = FrameLayout(context)

        // Play and pause start out hidden; the playback listener below decides which one is shown.
        val playButton = getControllerButton(Gravity.CENTER, R.drawable.moengage_inapp_play)
        playButton.setOnClickListener {
            videoView.start()
        }
        playButton.visibility = View.GONE
        controller.addView(playButton)

        val pauseButton = getControllerButton(Gravity.CENTER, R.drawable.moengage_inapp_pause)
        pauseButton.setOnClickListener {
            videoView.pause()
        }
        pauseButton.visibility = View.GONE
        controller.addView(pauseButton)

        // Each callback checks isPlaying again, so a callback that disagrees with the player's
        // actual state leaves the buttons unchanged.
        videoView.setVideoPlaybackListener(object : VideoPlaybackListener {
            override fun onStart() {
                if(!videoView.isPlaying) {
                    return
                }
                playButton.visibility = View.GONE
                pauseButton.visibility = View.VISIBLE
            }

            override fun onPause() {
                if (videoView.isPlaying) return
                pauseButton.visibility = View.GONE
                playButton.visibility = View.VISIBLE
            }
        })

        // Audio buttons exist only when the metadata reports an audio track. Both sit in the
        // bottom-start corner, with visibility handled by handleAudioController.
        if (meta.hasAudio) {
            val muteButton = getControllerButton(Gravity.BOTTOM or Gravity.START, R.drawable.moengage_inapp_mute)
            val unmuteButton = getControllerButton(Gravity.BOTTOM or Gravity.START, R.drawable.moengage_inapp_unmute)

            muteButton.setOnClickListener {
                updateVolume(true)
                handleAudioController(true, muteButton, unmuteButton)
            }

            unmuteButton.setOnClickListener {
                updateVolume(false)
                handleAudioController(false, muteButton, unmuteButton)
            }

            controller.addView(muteButton)
            controller.addView(unmuteButton)

            // Uses false, the same argument as an unmute click, to match the unmuted volume set
            // once the video is prepared.
            handleAudioController(false, muteButton, unmuteButton)
        }

        // Gets the metadata dimension, which is the video's own size and not the computed view
        // size.
        attachDisplaySizeControllers(
            primaryContainerLayout,
            videoLayout,
            meta.dimension,
            currentDisplaySize,
            controller,
            videoView
        )

        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = Gravity.CENTER
        controller.layoutParams = layoutParams
        // Hidden on creation; the prepared and click listeners show it.
        controller.visibility = View.GONE
        sdkInstance.logger.log { "$tag getVideoController() : completed" }
        return controller
    }

    /**
     * Any failure is rethrown as CouldNotCreateViewException, including a missing width or height,
     * a width or height that won't parse as a number, or a data source error. The retriever is
     * released in finally on every path, including a successful return.
     */
    private fun getVideoMeta(uri: Uri): MediaMeta {
        sdkInstance.logger.log { "$tag getVideoMeta() : uri: $uri" }
        val metaRetriever = MediaMetadataRetriever()
        try {
            metaRetriever.setDataSource(context, uri)

            val width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                ?: throw CouldNotCreateViewException("unable to parse video width")
            val height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                ?: throw CouldNotCreateViewException("unable to parse video height")
            // True only when the value equals "yes", ignoring case. A missing value counts as no
            // audio.
            val hasAudio: Boolean = metaRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)
                ?.equals("yes", ignoreCase = true) == true

            val videoMeta = MediaMeta(
                ViewDimension(width.toInt(), height.toInt()),
                hasAudio
            )
            sdkInstance.logger.log { "$tag getVideoMeta() : metadata: $videoMeta" }
            return videoMeta
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag unable to fetch video dimensions" }
            throw CouldNotCreateViewException("unable to fetch video dimensions")
        } finally {
            metaRetriever.release()
        }
    }

    /**
     * Sets both channels to 0 to mute or to 1 to unmute. This is a no-op until the prepared
     * listener has assigned mediaPlayer, so a mute tap before then changes nothing.
     */
    private fun updateVolume(mute: Boolean) {
        sdkInstance.logger.log { "$tag setVolume(): will try to update the media state to isMute=$mute" }
        if (!::mediaPlayer.isInitialized) {
            sdkInstance.logger.log { "$tag setVolume(): media player not initialized" }
            return
        }
        if (mute) {
            mediaPlayer.setVolume(0f, 0f)
        } else {
            mediaPlayer.setVolume(1f, 1f)
        }
        sdkInstance.logger.log { "$tag setVolume(): updated media state to isMute=$mute" }
    }
}
