package com.moengage.inapp.internal.model

/**
 * Fields shared by every kind of campaign payload.
 */
internal abstract class CampaignPayload(
    val campaignId: String,
    val campaignName: String,
    val campaignContext: String,
    val templateType: String,
    val inAppType: String,
    val supportedOrientations: Set<String>
)
