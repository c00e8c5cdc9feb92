package com.moengage.inapp.internal

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.model.configmeta.InAppConfigMeta

/**
 * Shows and removes the in-app views of one SDK instance.
 */
internal class ViewHandler(private val sdkInstance: SdkInstance) {

    private val tag = "InApp_8.5.0_ViewHandler"

    /**
     * Removes the in-app's view from its parent, on the main thread.
     */
    fun dismissInApp(context: Context, inAppConfigMeta: InAppConfigMeta, view: View) {
        sdkInstance.logger.log { "$tag dismissInApp() : campaign: ${inAppConfigMeta.campaignId}" }
        Handler(context.mainLooper).post {
            (view.parent as? ViewGroup)?.removeView(view)
            sdkInstance.logger.log { "$tag dismissInApp() : dismissed ${inAppConfigMeta.campaignId}" }
        }
    }
}
