package com.moengage.core.internal

import com.moengage.core.internal.data.events.EventUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Evaluates the SDK's rules on event data.
 */
internal class CoreEvaluator {

    /**
     * An event is interactive unless its attributes flag it non-interactive; a data point that
     * cannot be parsed counts as interactive.
     */
    fun isInteractiveEvent(dataPoint: String): Boolean {
        return try {
            val attributes = JSONObject(dataPoint).optJSONObject(EventUtils.EVENT_ATTRIBUTES) ?: return true
            !attributes.optBoolean(EventUtils.NON_INTERACTIVE, false)
        } catch (e: JSONException) {
            true
        }
    }
}
