package com.moengage.inapp

import android.app.Activity
import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.model.InAppContainer
import com.moengage.inapp.internal.model.Margin
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.ViewCreationMeta
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.style.ContainerStyle
import com.moengage.inapp.internal.repository.InAppFileManager
import com.moengage.inapp.model.enums.InAppPosition
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

// A 1080x2340 device with a 60 px status bar and a 120 px navigation bar. With a margin of 10 % of
// the width at the sides and 5 % of the height above and below, full screen is 864x2046.
internal val viewCreationMeta = ViewCreationMeta(ViewDimension(1080, 2340), 60, 120)
internal val margin = Margin(10.0, 10.0, 5.0, 5.0)

internal fun sdkInstance() = SdkInstance(InstanceMeta("instance"))

/** A nudge whose primary container takes half the device's width. */
internal fun payload(position: InAppPosition, displaySize: DisplaySize?) = NativeCampaignPayload(
    "campaign", "Campaign", "{}", "NON_INTRUSIVE", "NATIVE", setOf("PORTRAIT"), position,
    InAppContainer(1, ContainerStyle(30.0, 50.0, margin, displaySize))
)

/**
 * A small local video file and its URL; the host's decoder reports it as 640x360, with audio when
 * asked, for the file the manager keeps.
 */
internal fun videoUrl(context: Context, fileManager: InAppFileManager, hasAudio: Boolean = true): String {
    val file = File.createTempFile("video", ".mp4").apply { writeBytes(ByteArray(64)); deleteOnExit() }
    val url = file.toURI().toURL().toString()
    val source = DataSource.toDataSource(context, fileManager.getVideoFromUrl(url, "campaign")!!)
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640")
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360")
    if (hasAudio) ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes")
    return url
}

/** The player the host hands to the prepared callback, decoding a 640x360 video. */
internal class Player : MediaPlayer() {
    override fun getVideoWidth() = 640
    override fun getVideoHeight() = 360
}

/**
 * The nudge as the host lays it out: the primary container at the bottom of the activity's root
 * frame, the widgets' linear layout inside it.
 */
internal class Host(activity: Activity) {
    val root = FrameLayout(activity)
    val primary = RelativeLayout(activity)
    val widgets = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }

    init {
        primary.addView(widgets)
        root.addView(primary, FrameLayout.LayoutParams(540, WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        activity.setContentView(root)
    }

    /**
     * Taps a resize button, runs its animation to the end and checks the primary container's size
     * and gravity, and which views show.
     */
    fun resize(button: View, size: ViewDimension, gravity: Int, shown: List<View>, hidden: List<View>) {
        button.performClick()
        idleMainLooper()
        assertEquals(size, primary.size())
        assertEquals(gravity, (primary.layoutParams as FrameLayout.LayoutParams).gravity)
        shown.forEach { assertEquals(View.VISIBLE, it.visibility) }
        hidden.forEach { assertEquals(View.GONE, it.visibility) }
    }
}

/** The size a view's layout params ask for. */
internal fun View.size() = ViewDimension(layoutParams.width, layoutParams.height)

/** Runs the main looper on, so started animations reach their end. */
internal fun idleMainLooper(millis: Long = 1000) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
