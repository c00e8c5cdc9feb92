package com.moengage.core.internal.model

/**
 * Identifies one SDK instance.
 */
public class InstanceMeta(public val instanceId: String)
