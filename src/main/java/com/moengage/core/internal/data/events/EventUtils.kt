package com.moengage.core.internal.data.events

import org.json.JSONObject

/**
 * Builds the data point of an event: its name and attributes in one JSON object.
 */
internal object EventUtils {
    const val EVENT_NAME = "name"
    const val EVENT_ATTRIBUTES = "attributes"

    /**
     * Attribute that marks an event as not made by the user.
     */
    const val NON_INTERACTIVE = "NON_INTERACTIVE"

    fun getDataPointJson(name: String, attributes: JSONObject): JSONObject {
        return JSONObject()
            .put(EVENT_NAME, name)
            .put(EVENT_ATTRIBUTES, attributes)
    }
}
