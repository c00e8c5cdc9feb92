/*
 * Tests VideoNudgeBuilder from build to playback: the built nudge is a FrameLayout holding the
 * video view and its controller, and create() attaches it to the Host's widgets view. The tests
 * drive the player by calling the shadow's prepared, completion and error listeners directly, then
 * check sizes, volume and which controls are shown. Other tests cover the failures that stop a
 * view from being built, the per-campaign video download in InAppFileManager, and the resize
 * buttons switching between minimised and fullscreen.
 */
package com.moengage.inapp

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.engine.nudges.VideoNudgeBuilder
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.exceptions.VideoNotFoundException
import com.moengage.inapp.internal.model.InAppComponent
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.repository.InAppFileManager
import com.moengage.inapp.internal.widgets.MoEVideoView
import com.moengage.inapp.model.enums.InAppPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoNudgeBuilderTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val sdkInstance = sdkInstance()
    private val fileManager = InAppFileManager(activity, sdkInstance)
    private val host = Host(activity)

    /**
     * Only the display size and video URL vary: the position is always BOTTOM, and a null display
     * size is accepted so the failure case can be built.
     */
    private fun builder(displaySize: DisplaySize?, url: String) = VideoNudgeBuilder(
        activity, sdkInstance, viewCreationMeta, payload(InAppPosition.BOTTOM, displaySize), fileManager, 2f,
        InAppWidget(InAppComponent(url))
    )

    /**
     * The view is added only if createView returns, so a build that throws leaves the widgets view
     * empty.
     */
    private fun create(builder: VideoNudgeBuilder): FrameLayout =
        (builder.createView(Orientation.VERTICAL, host.primary, ViewDimension(0, 0)) as FrameLayout)
            .also { host.widgets.addView(it) }

    private fun FrameLayout.video() = getChildAt(0) as MoEVideoView
    private fun FrameLayout.controller() = getChildAt(1) as FrameLayout

    @Test
    fun minimisedVideoWithAudioPlaysOnceReadyAndRewindsAtCompletion() {
        val nudge = create(builder(DisplaySize.MINIMISED, videoUrl(activity, fileManager)))
        val video = nudge.video()
        val controller = nudge.controller()
        // Half the width, the height at the video's 640x360 ratio.
        assertEquals(ViewDimension(540, 303), video.size())
        assertEquals(6, controller.childCount)
        assertFalse(video.isPlaying)
        // These clicks come before the player is prepared, and the volume check below shows they
        // do not leave it muted once it is ready.
        nudge.performClick()
        controller.getChildAt(2).performClick()
        controller.getChildAt(3).performClick()

        val player = Player()
        shadowOf(video).onPreparedListener.onPrepared(player)
        assertEquals(1f, shadowOf(player).leftVolume)
        // After preparation the controls show the playing, unmuted state: pause and mute are
        // visible, play and unmute are hidden.
        assertEquals(View.VISIBLE, controller.visibility)
        assertTrue(video.isPlaying)
        assertEquals(View.GONE, controller.getChildAt(0).visibility)
        assertEquals(View.VISIBLE, controller.getChildAt(1).visibility)
        assertEquals(View.VISIBLE, controller.getChildAt(2).visibility)
        assertEquals(View.GONE, controller.getChildAt(3).visibility)

        // Seeking to 4000 ms first shows that completion rewinds: afterwards the position reads 0
        // and the play button is back.
        video.seekTo(4000)
        idleMainLooper(2000)
        shadowOf(video).onCompletionListener.onCompletion(player)
        idleMainLooper(2000)
        assertFalse(video.isPlaying)
        assertEquals(0, video.currentPosition)
        assertEquals(View.VISIBLE, controller.visibility)
        assertEquals(View.VISIBLE, controller.getChildAt(0).visibility)
    }

    @Test
    fun fullscreenVideoWithoutAudioIsMutedAndHasNoAudioButtons() {
        val nudge = create(builder(DisplaySize.FULLSCREEN, videoUrl(activity, fileManager, hasAudio = false)))
        // The fullscreen width is 864, and the 640x360 ratio gives 486; without audio only four
        // controls are built, with the two audio buttons left out.
        assertEquals(ViewDimension(864, 486), nudge.video().size())
        assertEquals(4, nudge.controller().childCount)

        val player = Player()
        shadowOf(nudge.video()).onPreparedListener.onPrepared(player)
        // A video without audio is muted as soon as it is prepared.
        assertEquals(0f, shadowOf(player).leftVolume)
        assertEquals(ViewDimension(864, 486), nudge.video().size())
    }

    @Test
    fun playerErrorDismissesTheNudge() {
        val nudge = create(builder(DisplaySize.MINIMISED, videoUrl(activity, fileManager)))
        // Returning true reports the error as handled.
        assertTrue(shadowOf(nudge.video()).onErrorListener.onError(Player(), 1, 0))
        // The dismissal is handed from the task handler's thread to the main thread.
        val deadline = System.currentTimeMillis() + 5000
        // This polls for up to five seconds, idling the main looper on each pass, until the
        // primary container has lost its parent.
        while (host.primary.parent != null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            idleMainLooper(10)
        }
        assertNull(host.primary.parent)
    }

    @Test
    fun missingVideoOrDisplaySizeBuildsNoView() {
        // An empty URL fails with VideoNotFoundException, and a null display size fails with
        // CouldNotCreateViewException.
        assertThrows(VideoNotFoundException::class.java) { create(builder(DisplaySize.MINIMISED, "")) }
        assertThrows(CouldNotCreateViewException::class.java) {
            create(builder(null, videoUrl(activity, fileManager)))
        }
        // Neither failed build reaches addView.
        assertEquals(0, host.widgets.childCount)
    }

    @Test
    fun downloadedVideoIsKeptPerCampaignAndReused() {
        // A temporary local file serves as the download source and is read through a file: URL.
        val source = kotlin.io.path.createTempFile().toFile().apply { writeText("video") }
        val url = source.toURI().toURL().toString()
        val uri = fileManager.getVideoFromUrl(url, "campaign")!!
        // The copy is stored under the app's files directory, in a folder named after the
        // campaign.
        assertTrue(uri.path!!.startsWith(activity.filesDir.path + "/inapp/campaign/"))
        // Once the source is deleted, the same campaign still gets back the stored copy, while
        // another campaign has no copy and gets null.
        source.delete()
        assertEquals(uri, fileManager.getVideoFromUrl(url, "campaign"))
        assertNull(fileManager.getVideoFromUrl(url, "other"))
    }

    @Test
    fun resizeButtonsAnimateToFullscreenAndBack() {
        val builder = builder(DisplaySize.MINIMISED, videoUrl(activity, fileManager))
        val nudge = create(builder)
        val background = ImageView(activity).also { host.primary.addView(it) }
        builder.handleBackgroundImageForResizeableNudge(builder.getPrimaryContainerStyle(), background)
        assertEquals(View.GONE, background.visibility)
        // Controller indices 4 and 5 are the fullscreen and minimise buttons.
        val fullscreen = nudge.controller().getChildAt(4)
        val minimise = nudge.controller().getChildAt(5)

        host.resize(
            fullscreen, ViewDimension(864, MATCH_PARENT), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL or Gravity.TOP,
            listOf(minimise, background), listOf(fullscreen)
        )
        assertEquals(ViewDimension(864, MATCH_PARENT), host.widgets.size())
        assertEquals(ViewDimension(864, 486), nudge.video().size())
        // The builder tracks the shown size, which becomes FULLSCREEN after the tap.
        assertEquals(DisplaySize.FULLSCREEN, builder.currentDisplaySize)

        host.resize(
            minimise, ViewDimension(540, WRAP_CONTENT), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
            listOf(fullscreen), listOf(minimise, background)
        )
        // Minimising restores the 540x303 video.
        assertEquals(ViewDimension(540, 303), nudge.video().size())
    }
}
