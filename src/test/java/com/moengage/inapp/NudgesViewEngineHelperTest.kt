/*
 * Exercises NudgesViewEngineHelper under Robolectric in three areas: building a video holder and
 * driving its playback controls, wrapping an image so it can switch between minimised and
 * fullscreen, and placing the primary container by position and display size. All tests share one
 * set-up Activity, file manager and Host. helper() builds a fresh helper for each position and
 * display size. The video test calls the shadow's prepared and completion listeners by hand, so
 * the order of clicks and callbacks in it is itself what gets checked.
 */
package com.moengage.inapp

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.engine.NudgesViewEngineHelper
import com.moengage.inapp.internal.engine.setLayoutGravity
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.model.InAppComponent
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.Spacing
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.model.style.ContainerStyle
import com.moengage.inapp.internal.model.style.ImageStyle
import com.moengage.inapp.internal.repository.InAppFileManager
import com.moengage.inapp.internal.widgets.MoEVideoView
import com.moengage.inapp.model.enums.InAppPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NudgesViewEngineHelperTest {
    /**
     * setup() takes the Activity through its start-up lifecycle, so views built from it can be
     * attached and laid out.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val sdkInstance = sdkInstance()
    private val fileManager = InAppFileManager(activity, sdkInstance)
    private val host = Host(activity)

    private fun helper(position: InAppPosition, displaySize: DisplaySize) = NudgesViewEngineHelper(
        activity, sdkInstance, viewCreationMeta, payload(position, displaySize), fileManager, 2f
    )

    /**
     * This works only for views whose layout params are FrameLayout params; for any other view the
     * cast fails.
     */
    private fun View.gravity() = (layoutParams as FrameLayout.LayoutParams).gravity

    @Test
    fun videoWidgetPlaysWhileAttachedAndPausesAtCompletion() {
        val widget = InAppWidget(InAppComponent(videoUrl(activity, fileManager)))
        val holder = helper(InAppPosition.BOTTOM, DisplaySize.MINIMISED)
            .createVideoView(widget, Orientation.VERTICAL, host.primary, ViewDimension(0, 0)) as FrameLayout
        val video = holder.getChildAt(0) as MoEVideoView
        val controller = holder.getChildAt(1) as FrameLayout
        // 540 is half the 1080 width, and 303 is 540 scaled by the video's 360/640 ratio (303.75
        // rounded down).
        assertEquals(ViewDimension(540, 303), video.size())
        assertEquals(Gravity.CENTER_HORIZONTAL, (holder.layoutParams as LinearLayout.LayoutParams).gravity)
        // The six controls sit at fixed indices: play, pause, mute, unmute, fullscreen and
        // minimise.
        assertEquals(6, controller.childCount)
        assertFalse(video.isPlaying)

        // Playback starts only once the holder is attached, as the false and true checks on either
        // side of this line show.
        host.widgets.addView(holder)
        assertTrue(video.isPlaying)
        assertEquals(View.VISIBLE, controller.getChildAt(1).visibility)
        // Muting and unmuting before the player is ready leaves the volume to the prepared player.
        controller.getChildAt(2).performClick()
        controller.getChildAt(3).performClick()

        val player = Player()
        shadowOf(video).onPreparedListener.onPrepared(player)
        assertEquals(1f, shadowOf(player).leftVolume)
        // Once prepared, the minimised video keeps the campaign's size, not the video's 640x360.
        assertEquals(ViewDimension(540, 303), video.size())
        // Index 2 is mute: after it the player's volume drops to 0 and unmute, at index 3, is
        // shown.
        controller.getChildAt(2).performClick()
        assertEquals(0f, shadowOf(player).leftVolume)
        assertEquals(View.VISIBLE, controller.getChildAt(3).visibility)

        // Completion stops playback and brings back the play button at index 0.
        shadowOf(video).onCompletionListener.onCompletion(player)
        assertFalse(video.isPlaying)
        assertEquals(View.VISIBLE, controller.getChildAt(0).visibility)

        controller.getChildAt(0).performClick()
        assertTrue(video.isPlaying)
        // Detaching the holder pauses the video again.
        host.widgets.removeView(holder)
        assertFalse(video.isPlaying)
    }

    @Test
    fun resizeableImageGoesFullscreenAndBackToItsPosition() {
        val helper = helper(InAppPosition.BOTTOM, DisplaySize.MINIMISED)
        val style = payload(InAppPosition.BOTTOM, DisplaySize.MINIMISED).primaryContainer!!.style as ContainerStyle
        // The primary container is sized with the same minimised style that the payload carries
        // before the image is wrapped.
        helper.setPrimaryContainerDimensions(host.primary, style, ViewDimension(540, 0))
        val image = ImageView(activity)
        val container = helper.createContainerForResizeableImageView(
            host.primary, image, ImageStyle(30.0, 50.0, margin, 400.0, 800.0), DisplaySize.MINIMISED
        )
        host.widgets.addView(container)
        val background = ImageView(activity).also { host.primary.addView(it) }
        // The background image is hidden while the nudge is minimised, as the GONE check below
        // shows.
        helper.handleBackgroundImageForResizeableNudge(style, background)
        // The wrapper holds the image first and its controller second, and the controller's first
        // two children are the fullscreen and minimise buttons.
        val controller = container.getChildAt(1) as FrameLayout
        val fullscreen = controller.getChildAt(0)
        val minimise = controller.getChildAt(1)
        assertEquals(View.VISIBLE, controller.visibility)
        assertEquals(View.GONE, background.visibility)

        // Going fullscreen stretches the widgets view to MATCH_PARENT height within an 864 px
        // width, and adds TOP to the bottom-centre gravity.
        host.resize(
            fullscreen, ViewDimension(864, MATCH_PARENT), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL or Gravity.TOP,
            listOf(minimise, background), listOf(fullscreen)
        )
        assertEquals(MATCH_PARENT, host.widgets.layoutParams.height)
        // The image keeps its 800x400 ratio at full-screen width.
        assertEquals(ViewDimension(864, 432), image.size())

        host.resize(
            minimise, ViewDimension(540, WRAP_CONTENT), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
            listOf(fullscreen), listOf(minimise, background)
        )
        // Back at the minimised width of 540, the 800x400 ratio gives a height of 270.
        assertEquals(ViewDimension(540, 270), image.size())
    }

    @Test
    fun primaryContainerIsPlacedPerPositionAndDisplaySize() {
        val fullscreen = helper(InAppPosition.BOTTOM, DisplaySize.FULLSCREEN)
        val dimension = ViewDimension(540, 0)
        // The ViewDimension passed in is written in place, which is why the assertions below read
        // it back as 864x2046.
        fullscreen.setPrimaryContainerDimensions(
            host.primary, ContainerStyle(30.0, 50.0, margin, DisplaySize.FULLSCREEN), dimension
        )
        // 10 % of 1080 at the sides; 5 % of 2340 above (plus the status bar) and below (plus the
        // navigation bar).
        val params = host.primary.layoutParams as FrameLayout.LayoutParams
        // 864 is 1080 less 108 on each side.
        assertEquals(ViewDimension(864, 2046), dimension)
        assertEquals(ViewDimension(864, MATCH_PARENT), host.primary.size())
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL or Gravity.TOP, params.gravity)
        assertEquals(listOf(108, 177, 108, 237), listOf(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin))

        val top = helper(InAppPosition.TOP, DisplaySize.MINIMISED)
        top.setPrimaryContainerDimensions(host.primary, ContainerStyle(30.0, 50.0, margin, DisplaySize.MINIMISED), ViewDimension(540, 0))
        // A minimised container keeps the computed width but wraps its content vertically, and the
        // TOP position pins it to the top centre.
        assertEquals(ViewDimension(540, WRAP_CONTENT), host.primary.size())
        assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, host.primary.gravity())
        // The 177 matches the fullscreen top margin of 117 plus the status-bar offset, while the
        // 117 carries no navigation-bar offset for a TOP nudge.
        assertEquals(Spacing(108, 108, 177, 117), top.transformMarginForInAppPosition(margin, InAppPosition.TOP))

        val params2 = FrameLayout.LayoutParams(0, 0)
        // The same params object is reused, and each call replaces the gravity instead of adding
        // to it, so the BOTTOM_RIGHT result has no START.
        setLayoutGravity(sdkInstance, params2, InAppPosition.BOTTOM_LEFT)
        assertEquals(Gravity.BOTTOM or Gravity.START, params2.gravity)
        setLayoutGravity(sdkInstance, params2, InAppPosition.BOTTOM_RIGHT)
        assertEquals(Gravity.BOTTOM or Gravity.END, params2.gravity)

        // ANY cannot be placed: both the margin transform and the container sizing throw
        // CouldNotCreateViewException for it.
        val any = helper(InAppPosition.ANY, DisplaySize.MINIMISED)
        assertThrows(CouldNotCreateViewException::class.java) { any.transformMarginForInAppPosition(margin, InAppPosition.ANY) }
        assertThrows(CouldNotCreateViewException::class.java) {
            any.setPrimaryContainerDimensions(host.primary, ContainerStyle(30.0, 50.0, margin, DisplaySize.MINIMISED), ViewDimension(540, 0))
        }
    }
}
