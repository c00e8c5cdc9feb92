package com.moengage.core.internal.utils

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import org.json.JSONArray
import org.json.JSONObject

/**
 * Filters a JSONArray by removing all elements that are either null, NULL, an empty JSONObject
 * or an empty JSONArray and returning a new filtered JSONArray.
 *
 * @return filtered JSONArray
 */
internal fun JSONArray.filterNonNull(): JSONArray {
    val filtered = JSONArray()
    for (i in 0 until length()) {
        // isNull is true for both a missing index and JSONObject.NULL, so both are dropped here.
        if (!this.isNull(i)) {
            val current = get(i)
            when (current) {
                is JSONArray -> {
                    // The `?: continue` skips the element entirely when the nested array is empty
                    // after filtering, so [[null]] becomes [].
                    filtered.put(current.filterNonNull().takeIf { it.length() > 0 } ?: continue)
                }

                is JSONObject -> {
                    filtered.put(current.filterNonNull().takeIf { it.length() > 0 } ?: continue)
                }

                else        -> {
                    filtered.put(current)
                }
            }
        }
    }
    return filtered
}

/**
 * Returns the JSONObject as a JSON string indented by 4 spaces
 */
internal fun JSONObject.formattedString(): String {
    return this.toString(4)
}

@Suppress("DEPRECATION")
internal fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo {
    // API 33 takes a PackageInfoFlags wrapper; older levels take the plain int flags.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getPackageInfo(
            packageName,
            PackageManager.PackageInfoFlags.of(flags.toLong())
        )
    } else {
        getPackageInfo(packageName, flags)
    }
}

internal fun JSONObject?.isNullOrBlank(): Boolean {
    // A null receiver and an object with zero keys are both treated as blank.
    return this == null || length() == 0
}

/**
 * Filters a JSONObject by removing all keys that have either null, NULL, an empty JSONObject
 * or an empty JSONArray as values and returning a new filtered JSONObject.
 *
 * @return filtered JSONObject
 */
internal fun JSONObject.filterNonNull(): JSONObject {
    val filtered = JSONObject()
    val keys = this.keys()
    while (keys.hasNext()) {
        val key = keys.next()
        // opt returns null only for an absent key; JSONObject.NULL still needs the check below.
        val value = opt(key) ?: continue
        if (value == JSONObject.NULL) {
            continue
        }
        if (value is JSONObject) {
            // Nested objects are filtered recursively; {"a":{"b":null}} drops "a" because the
            // inner result is empty.
            filtered.put(key, value.filterNonNull().takeIf { it.length() != 0 } ?: continue)
        } else if (value is JSONArray) {
            filtered.put(key, value.filterNonNull().takeIf { it.length() > 0 } ?: continue)
        } else {
            filtered.put(key, value)
        }
    }
    return filtered
}
