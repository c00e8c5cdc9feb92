/*
 * Holds one serializable flag for PushKit registration. Unlike FcmConfig, its default factory
 * leaves registration switched off.
 */
package com.moengage.core.config

import kotlinx.serialization.Serializable

/**
 * PushKit configuration for registration.
 */

@Serializable
public class PushKitConfig(
    public val isRegistrationEnabled: Boolean
) {
    public companion object {
        @JvmStatic
        public fun defaultConfig(): PushKitConfig = PushKitConfig(
            isRegistrationEnabled = false
        )
    }

    override fun toString(): String {
        // The printed label is isTokenRegistrationEnabled, which differs from the property name.
        return "(isTokenRegistrationEnabled=$isRegistrationEnabled)"
    }
}
