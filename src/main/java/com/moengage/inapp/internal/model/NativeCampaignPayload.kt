package com.moengage.inapp.internal.model

import com.moengage.inapp.model.enums.InAppPosition

/**
 * Payload of a campaign whose views are built natively.
 */
internal class NativeCampaignPayload(
    campaignId: String,
    campaignName: String,
    campaignContext: String,
    templateType: String,
    inAppType: String,
    supportedOrientations: Set<String>,
    val position: InAppPosition,
    val primaryContainer: InAppContainer?
) : CampaignPayload(campaignId, campaignName, campaignContext, templateType, inAppType, supportedOrientations)
