package com.moengage.inapp.internal.model.configmeta

import com.moengage.inapp.internal.model.HtmlCampaignPayload

/**
 * Config meta of an HTML in-app, which has no native container.
 */
internal class HtmlInAppConfigMeta(
    instanceId: String,
    payload: HtmlCampaignPayload
) : InAppConfigMeta(
    instanceId,
    payload.campaignId,
    null,
    payload.supportedOrientations,
    payload.inAppType,
    payload.templateType,
    payload.campaignName,
    payload.campaignContext,
    null
)
