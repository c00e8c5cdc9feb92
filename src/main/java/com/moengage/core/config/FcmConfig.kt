/*
 * Holds one serializable flag for whether FCM registration is on. The companion factory returns it
 * switched on by default.
 */
package com.moengage.core.config

import kotlinx.serialization.Serializable

/**
 * FCM configuration for registration.
 */

@Serializable
public class FcmConfig(
    public val isRegistrationEnabled: Boolean
) {
    public companion object {
        @JvmStatic
        public fun defaultConfig(): FcmConfig = FcmConfig(
            isRegistrationEnabled = true
        )
    }

    override fun toString(): String {
        // Prints only the flag in parentheses, without the class name.
        return "(isRegistrationEnabled=$isRegistrationEnabled)"
    }
}
