/*
 * Carries one serializable flag for RTT background sync, which the default factory turns on.
 * toString prints just that flag.
 */
package com.moengage.core.config

import kotlinx.serialization.Serializable

@Serializable
public class RttConfig(
    public val isBackgroundSyncEnabled: Boolean
) {
    public companion object {
        @JvmStatic
        public fun defaultConfig(): RttConfig = RttConfig(
            isBackgroundSyncEnabled = true
        )
    }

    override fun toString(): String {
        return "(isBackgroundSyncEnabled=$isBackgroundSyncEnabled)"
    }
}
