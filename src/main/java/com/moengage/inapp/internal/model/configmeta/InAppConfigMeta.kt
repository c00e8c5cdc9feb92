package com.moengage.inapp.internal.model.configmeta

import com.moengage.inapp.internal.model.InAppContainer

/**
 * What identifies a shown in-app, for the handlers that act on it.
 */
internal open class InAppConfigMeta(
    val instanceId: String,
    val campaignId: String,
    val containerId: Int?,
    val supportedOrientations: Set<String>,
    val inAppType: String,
    val templateType: String,
    val campaignName: String,
    val campaignContext: String,
    val primaryContainer: InAppContainer?
)
