/*
 * Keeps one InAppController per instance id and creates it on the first request; the lock on the
 * map stops concurrent callers from creating two controllers for one id.
 */
package com.moengage.inapp.internal

import com.moengage.core.internal.model.SdkInstance

/**
 * Holds one in-app controller per SDK instance.
 */
internal object InAppInstanceProvider {

    private val controllers = mutableMapOf<String, InAppController>()

    fun getControllerForInstance(sdkInstance: SdkInstance): InAppController {
        return synchronized(controllers) {
            controllers.getOrPut(sdkInstance.instanceMeta.instanceId) { InAppController(sdkInstance) }
        }
    }
}
