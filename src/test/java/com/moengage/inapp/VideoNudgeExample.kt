/*
 * Runs one walk-through of VideoNudgeBuilder as a Robolectric test: it builds a minimised bottom
 * nudge, attaches it, prepares the player through the video view's shadow, taps the fullscreen
 * control and prints the state after each step. It checks nothing itself; its output is whatever
 * report() prints.
 */
package com.moengage.inapp

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.engine.nudges.VideoNudgeBuilder
import com.moengage.inapp.internal.model.InAppComponent
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.repository.InAppFileManager
import com.moengage.inapp.internal.widgets.MoEVideoView
import com.moengage.inapp.model.enums.InAppPosition
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The module's start: builds a minimised video nudge at the bottom of an Activity, lets the host
 * prepare the video, taps the fullscreen button and prints what came out. Run it with the README's
 * example command.
 */
@RunWith(RobolectricTestRunner::class)
class VideoNudgeExample {

    @Test
    fun buildVideoNudge() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sdkInstance = sdkInstance()
        val fileManager = InAppFileManager(activity, sdkInstance)
        val host = Host(activity)
        // The scale passed here is the Activity's display density rather than a fixed number.
        val builder = VideoNudgeBuilder(
            activity, sdkInstance, viewCreationMeta, payload(InAppPosition.BOTTOM, DisplaySize.MINIMISED), fileManager,
            activity.resources.displayMetrics.density, InAppWidget(InAppComponent(videoUrl(activity, fileManager)))
        )
        val nudge = builder.createView(Orientation.VERTICAL, host.primary, ViewDimension(0, 0)) as FrameLayout
        host.widgets.addView(nudge)
        val video = nudge.getChildAt(0) as MoEVideoView
        val controller = nudge.getChildAt(1) as FrameLayout

        // The prepared callback is fired by hand through the shadow's listener.
        shadowOf(video).onPreparedListener.onPrepared(Player())
        report("prepared", host, video, controller)

        // Index 4 is the fullscreen control; idling the main looper lets work queued by the tap
        // run before the second report.
        controller.getChildAt(4).performClick()
        idleMainLooper()
        report("after tapping fullscreen", host, video, controller)
    }

    private fun report(step: String, host: Host, video: MoEVideoView, controller: FrameLayout) {
        // Labels map to controller children by index, so only the labels of visible children are
        // printed; this needs six children, as the minimised video with audio has.
        val controls = listOf("play", "pause", "mute", "unmute", "fullscreen", "minimise")
            .filterIndexed { index, _ -> controller.getChildAt(index).visibility == View.VISIBLE }
        println("Video nudge, $step:")
        println("  primary container: ${size(host.primary.layoutParams.width)} x ${size(host.primary.layoutParams.height)}")
        println("  video: ${video.layoutParams.width} x ${video.layoutParams.height}, playing: ${video.isPlaying}")
        println("  controller shown: ${controller.visibility == View.VISIBLE}, controls: $controls")
    }

    /**
     * Prints the two layout constants as words and any other value as a pixel count.
     */
    private fun size(pixels: Int) = when (pixels) {
        ViewGroup.LayoutParams.MATCH_PARENT -> "match_parent"
        ViewGroup.LayoutParams.WRAP_CONTENT -> "wrap_content"
        else -> "$pixels"
    }
}
