/*
 * Checks the JSON extension helpers (pruning of nulls and empties, indented text and blankness),
 * and reading the app's own package info under Robolectric.
 */
package com.moengage.core

import com.moengage.core.internal.utils.filterNonNull
import com.moengage.core.internal.utils.formattedString
import com.moengage.core.internal.utils.getPackageInfoCompat
import com.moengage.core.internal.utils.isNullOrBlank
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExtensionsTest {

    @Test
    fun nullsAndEmptiesAreDroppedAtEveryDepth() {
        val json = JSONObject(
            """{"a":null,"b":{"c":null,"d":[]},"e":[null,{},[[null]],1,{"f":"x","g":{}}],"h":"y"}"""
        ).put("i", JSONObject.NULL)
        // Pruning works from the inside out: b loses c and d and is then empty, [[null]] reduces
        // to nothing, and i, set to JSONObject.NULL, is dropped as well.
        assertEquals("""{"e":[1,{"f":"x"}],"h":"y"}""", json.filterNonNull().toString())
        assertEquals("""[2]""", JSONArray("""[null,{},[],[{}],2]""").filterNonNull().toString())
    }

    @Test
    fun formattingAndBlankness() {
        // The formatted text is expected to have newlines and four-space indents.
        assertEquals("{\n    \"a\": 1\n}", JSONObject().put("a", 1).formattedString())
        assertTrue((null as JSONObject?).isNullOrBlank())
        // An object with no keys counts as blank, just as null does.
        assertTrue(JSONObject().isNullOrBlank())
        assertFalse(JSONObject().put("a", 1).isNullOrBlank())
    }

    @Test
    fun packageInfoOfTheAppItself() {
        val context = RuntimeEnvironment.getApplication()
        val info = context.packageManager.getPackageInfoCompat(context.packageName, 0)
        assertEquals(context.packageName, info.packageName)
    }
}
