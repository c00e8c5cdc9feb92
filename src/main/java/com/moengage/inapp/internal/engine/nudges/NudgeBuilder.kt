/*
 * Base for nudge builders that holds the SDK instance, the device meta, the campaign payload and
 * the density scale that subclasses share. Its full-screen helper passes the held instance and
 * device meta to the shared engine function, so subclasses only supply a style.
 */
package com.moengage.inapp.internal.engine.nudges

import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.engine.getFullScreenViewDimension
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

    fun getFullScreenViewDimension(style: InAppStyle): ViewDimension =
        getFullScreenViewDimension(sdkInstance, viewCreationMeta, style)
}
