/*
 * Holds an immutable latitude and longitude pair that kotlinx.serialization can encode, printing
 * both values in toString.
 */
package com.moengage.core.model

import kotlinx.serialization.Serializable

@Serializable
class GeoLocation(
    val latitude: Double,
    val longitude: Double
) {
    override fun toString(): String {
        return "GeoLocation(latitude=$latitude, longitude=$longitude)"
    }
}
