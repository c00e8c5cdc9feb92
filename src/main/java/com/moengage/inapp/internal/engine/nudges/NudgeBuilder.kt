package com.moengage.inapp.internal.engine.nudges

import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.engine.transformMargin
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.ViewCreationMeta
import com.moengage.inapp.internal.model.style.InAppStyle

/**
 * Base of the nudge builders: what every nudge is built from.
 */
internal abstract class NudgeBuilder(
    val sdkInstance: SdkInstance,
    val viewCreationMeta: ViewCreationMeta,
    val payload: NativeCampaignPayload,
    val densityScale: Float,
) {

    /**
     * The device size less the style's margins and the status bar.
     */
    fun getFullScreenViewDimension(style: InAppStyle): ViewDimension {
        val containerPadding = transformMargin(sdkInstance, viewCreationMeta.deviceDimensions, style.margin)
        return ViewDimension(
            viewCreationMeta.deviceDimensions.width - containerPadding.left - containerPadding.right,
            viewCreationMeta.deviceDimensions.height - containerPadding.top - containerPadding.bottom -
                viewCreationMeta.statusBarHeight
        )
    }
}
