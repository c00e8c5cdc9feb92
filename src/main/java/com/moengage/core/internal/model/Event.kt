/*
 * Wraps a named event and its JSON attributes; on construction it builds a data-point string from
 * both, stamps the current time and rates interactivity from that string.
 */
package com.moengage.core.internal.model

import com.moengage.core.internal.CoreEvaluator
import com.moengage.core.internal.data.events.EventUtils
import com.moengage.core.internal.serializers.JSONObjectSerializer
import com.moengage.core.internal.utils.currentMillis
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.json.JSONObject

@Serializable
internal class Event(
    val name: String,
    @Serializable(with = JSONObjectSerializer::class)
    val attributes: JSONObject
) {
    @Transient
    val dataPoint = EventUtils.getDataPointJson(name = name, attributes = attributes).toString()

    val time: Long = currentMillis()

    /**
     * Declared after dataPoint because property initializers run in declaration order, so
     * dataPoint is already built here.
     */
    val isInteractiveEvent: Boolean = CoreEvaluator().isInteractiveEvent(dataPoint)

    override fun toString(): String {
        return "Event{" +
            "name='$name'" +
            ", attributes=$attributes" +
            ", isInteractiveEvent=$isInteractiveEvent" +
            "}"
    }
}
