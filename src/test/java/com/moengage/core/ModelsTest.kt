/*
 * Checks the module configs' defaults, their toString text and their serializer round trips. It
 * also checks the text that GeoLocation and IntegrationMeta give after a round trip through
 * kotlinx Json.
 */
package com.moengage.core

import com.moengage.core.config.FcmConfig
import com.moengage.core.config.PushKitConfig
import com.moengage.core.config.RttConfig
import com.moengage.core.internal.model.IntegrationMeta
import com.moengage.core.model.GeoLocation
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelsTest {

    @Test
    fun moduleConfigsDefaultAndRoundTrip() {
        // Expected defaults: FCM registration on, PushKit registration off, RTT background sync
        // on.
        assertTrue(FcmConfig.defaultConfig().isRegistrationEnabled)
        assertFalse(PushKitConfig.defaultConfig().isRegistrationEnabled)
        assertTrue(RttConfig.defaultConfig().isBackgroundSyncEnabled)
        // Each config's text is expected to show only its flag in parentheses; PushKitConfig's
        // text reads isTokenRegistrationEnabled, while its property is isRegistrationEnabled.
        assertEquals("(isRegistrationEnabled=true)", FcmConfig.defaultConfig().toString())
        assertEquals("(isTokenRegistrationEnabled=false)", PushKitConfig.defaultConfig().toString())
        assertEquals("(isBackgroundSyncEnabled=true)", RttConfig.defaultConfig().toString())

        // Each round trip starts from the opposite of the default, so a decoder that fell back to
        // defaults would fail the check.
        val fcm = Json.decodeFromString(FcmConfig.serializer(), Json.encodeToString(FcmConfig.serializer(), FcmConfig(false)))
        assertFalse(fcm.isRegistrationEnabled)
        val pushKit = Json.decodeFromString(PushKitConfig.serializer(), Json.encodeToString(PushKitConfig.serializer(), PushKitConfig(true)))
        assertTrue(pushKit.isRegistrationEnabled)
        val rtt = Json.decodeFromString(RttConfig.serializer(), Json.encodeToString(RttConfig.serializer(), RttConfig(false)))
        assertFalse(rtt.isBackgroundSyncEnabled)
    }

    @Test
    fun geoLocationRoundTripsAndShowsBothCoordinates() {
        val json = Json.encodeToString(GeoLocation.serializer(), GeoLocation(12.97, 77.59))
        val location = Json.decodeFromString(GeoLocation.serializer(), json)
        // The decoded location must keep both coordinates exactly as given.
        assertEquals("GeoLocation(latitude=12.97, longitude=77.59)", location.toString())
    }

    @Test
    fun integrationMetaRoundTripsWithLabels() {
        val json = Json.encodeToString(IntegrationMeta.serializer(), IntegrationMeta("flutter", "1.2.0"))
        val meta = Json.decodeFromString(IntegrationMeta.serializer(), json)
        // IntegrationMeta's text is expected to wrap its values in single quotes.
        assertEquals("IntegrationMeta(integrationType='flutter', integrationVersion='1.2.0')", meta.toString())
    }
}
