package com.moengage.inapp.internal.engine

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.model.Margin
import com.moengage.inapp.internal.model.Spacing
import com.moengage.inapp.internal.model.ViewCreationMeta
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.model.style.InAppStyle
import com.moengage.inapp.model.enums.InAppPosition

private const val TAG = "InApp_8.5.0_ViewEngineUtils"

/**
 * Turns a margin in percentages of the device size into pixels: left and right of the width, top
 * and bottom of the height.
 */
internal fun transformMargin(sdkInstance: SdkInstance, deviceDimensions: ViewDimension, margin: Margin): Spacing {
    val spacing = Spacing(
        (margin.left * deviceDimensions.width / 100).toInt(),
        (margin.right * deviceDimensions.width / 100).toInt(),
        (margin.top * deviceDimensions.height / 100).toInt(),
        (margin.bottom * deviceDimensions.height / 100).toInt()
    )
    sdkInstance.logger.log { "$TAG transformMargin() : margin in pixels: $spacing" }
    return spacing
}

/**
 * The device size less the style's margins and the status bar.
 */
internal fun getFullScreenViewDimension(
    sdkInstance: SdkInstance,
    viewCreationMeta: ViewCreationMeta,
    primaryContainerStyle: InAppStyle
): ViewDimension {

    val containerPadding = transformMargin(
        sdkInstance,
        viewCreationMeta.deviceDimensions,
        primaryContainerStyle.margin
    )

    // Worked example: a device 1080x2340 with 20 px margins on every side and a 60 px status
    // bar gives 1040 wide and 2340 - 40 - 60 = 2240 high.
    return ViewDimension(
        viewCreationMeta.deviceDimensions.width - containerPadding.left - containerPadding.right,
        viewCreationMeta.deviceDimensions.height - containerPadding.top - containerPadding.bottom - viewCreationMeta.statusBarHeight
    )
}

/**
 * Size of a view from its style's width and height, in percentages of the device size.
 */
internal fun getViewDimensionsFromPercentage(deviceDimensions: ViewDimension, style: InAppStyle): ViewDimension {
    return ViewDimension(
        (style.width * deviceDimensions.width / 100).toInt(),
        (style.height * deviceDimensions.height / 100).toInt()
    )
}

/**
 * Replaces the gravity of a nudge's layout params with the one of its position.
 */
@Throws(CouldNotCreateViewException::class)
internal fun setLayoutGravity(
    sdkInstance: SdkInstance,
    layoutParams: FrameLayout.LayoutParams,
    position: InAppPosition
) {
    sdkInstance.logger.log { "$TAG setLayoutGravity() : position: $position" }
    layoutParams.gravity = when (position) {
        InAppPosition.TOP -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
        InAppPosition.BOTTOM -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        InAppPosition.BOTTOM_LEFT -> Gravity.BOTTOM or Gravity.START
        InAppPosition.BOTTOM_RIGHT -> Gravity.BOTTOM or Gravity.END
        InAppPosition.ANY -> throw CouldNotCreateViewException("Unsupported InApp position: $position")
    }
}

/**
 * Centres a child across its parent's orientation.
 */
internal fun setLayoutGravity(layoutParams: LinearLayout.LayoutParams, parentOrientation: Orientation) {
    layoutParams.gravity = when (parentOrientation) {
        Orientation.VERTICAL -> Gravity.CENTER_HORIZONTAL
        Orientation.HORIZONTAL -> Gravity.CENTER_VERTICAL
    }
}

/**
 * Decodes a drawable resource, or gives null when it cannot be decoded.
 */
internal fun generateBitmapFromRes(sdkInstance: SdkInstance, context: Context, resId: Int): Bitmap? {
    return try {
        BitmapFactory.decodeResource(context.resources, resId).also {
            if (it == null) sdkInstance.logger.log(LogLevel.ERROR) { "$TAG generateBitmapFromRes() : cannot decode $resId" }
        }
    } catch (t: Throwable) {
        sdkInstance.logger.log(LogLevel.ERROR, t) { "$TAG generateBitmapFromRes() : " }
        null
    }
}
