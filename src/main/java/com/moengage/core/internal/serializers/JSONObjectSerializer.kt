/*
 * Lets kotlinx.serialization carry an org.json JSONObject as a single string primitive: serialize
 * writes the object's JSON text, and deserialize parses that text back into a new JSONObject.
 */
package com.moengage.core.internal.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.json.JSONObject

/**
 * Serializes a JSONObject as its JSON text.
 */
internal object JSONObjectSerializer : KSerializer<JSONObject> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("org.json.JSONObject", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: JSONObject) {
        encoder.encodeString(value.toString())
    }

    /**
     * Text that is not a JSON object makes the JSONObject constructor throw JSONException.
     */
    override fun deserialize(decoder: Decoder): JSONObject = JSONObject(decoder.decodeString())
}
