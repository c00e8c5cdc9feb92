package com.moengage.inapp.internal.model

/**
 * Payload of a campaign shown as HTML.
 */
internal class HtmlCampaignPayload(
    campaignId: String,
    campaignName: String,
    campaignContext: String,
    templateType: String,
    inAppType: String,
    supportedOrientations: Set<String>
) : CampaignPayload(campaignId, campaignName, campaignContext, templateType, inAppType, supportedOrientations)
