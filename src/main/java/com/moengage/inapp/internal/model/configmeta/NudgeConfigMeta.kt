package com.moengage.inapp.internal.model.configmeta

import com.moengage.inapp.internal.model.InAppContainer
import com.moengage.inapp.model.enums.InAppPosition

/**
 * Config meta of a nudge, which also carries its position.
 */
internal class NudgeConfigMeta(
    instanceId: String,
    campaignId: String,
    containerId: Int?,
    supportedOrientations: Set<String>,
    val position: InAppPosition,
    inAppType: String,
    templateType: String,
    campaignName: String,
    campaignContext: String,
    primaryContainer: InAppContainer?
) : InAppConfigMeta(
    instanceId,
    campaignId,
    containerId,
    supportedOrientations,
    inAppType,
    templateType,
    campaignName,
    campaignContext,
    primaryContainer
)
