package com.moengage.inapp.internal

import com.moengage.core.internal.model.SdkInstance

/**
 * In-app state of one SDK instance.
 */
internal class InAppController(sdkInstance: SdkInstance) {
    val viewHandler = ViewHandler(sdkInstance)
}
