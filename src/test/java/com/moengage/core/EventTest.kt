/*
 * Checks that an Event records its creation time and builds a data point from its name and
 * attributes. It also checks that an event counts as interactive unless its attributes set
 * NON_INTERACTIVE to true, and that it survives a round trip through its kotlinx serializer.
 */
package com.moengage.core

import com.moengage.core.internal.CoreEvaluator
import com.moengage.core.internal.data.events.EventUtils
import com.moengage.core.internal.model.Event
import kotlinx.serialization.json.Json
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EventTest {

    @Test
    fun eventHoldsItsDataPointTimeAndRoundTrips() {
        // The exact time is unknown, so it is checked to fall between clock readings taken before
        // and after construction.
        val before = System.currentTimeMillis()
        val event = Event("Purchase", JSONObject().put("amount", 250).put("items", JSONObject().put("sku", "A1")))
        assertTrue(event.time in before..System.currentTimeMillis())
        val dataPoint = JSONObject(event.dataPoint)
        assertEquals("Purchase", dataPoint.getString(EventUtils.EVENT_NAME))
        assertEquals(event.attributes.toString(), dataPoint.getJSONObject(EventUtils.EVENT_ATTRIBUTES).toString())
        assertTrue(event.isInteractiveEvent)

        // Encoding and then decoding must keep the name, the nested attributes and the data point
        // text unchanged.
        val copy = Json.decodeFromString(Event.serializer(), Json.encodeToString(Event.serializer(), event))
        assertEquals("Purchase", copy.name)
        assertEquals(event.attributes.toString(), copy.attributes.toString())
        assertEquals(event.dataPoint, copy.dataPoint)
    }

    @Test
    fun onlyAnEventFlaggedNonInteractiveIsNonInteractive() {
        assertFalse(Event("Sync", JSONObject().put("NON_INTERACTIVE", true)).isInteractiveEvent)
        assertTrue(Event("Sync", JSONObject().put("NON_INTERACTIVE", false)).isInteractiveEvent)
        // Text that does not parse as JSON lands in CoreEvaluator's catch block and counts as
        // interactive.
        assertTrue(CoreEvaluator().isInteractiveEvent("not json"))
    }
}
