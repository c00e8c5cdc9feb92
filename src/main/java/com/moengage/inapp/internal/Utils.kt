package com.moengage.inapp.internal

import android.view.View
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.model.NativeCampaignPayload

/**
 * Id of the campaign's primary container, or null when it has none.
 */
internal fun NativeCampaignPayload.getContainerIdFromCampaignPayload(): Int? = primaryContainer?.id

/**
 * Size the view asks for when nothing limits it.
 */
internal fun getUnspecifiedViewDimension(view: View): ViewDimension {
    val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    view.measure(unspecified, unspecified)
    return ViewDimension(view.measuredWidth, view.measuredHeight)
}
