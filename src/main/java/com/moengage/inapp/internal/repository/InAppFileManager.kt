package com.moengage.inapp.internal.repository

import android.content.Context
import android.net.Uri
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import java.io.File
import java.net.URL
import java.security.MessageDigest

/**
 * Keeps the media of campaigns in the app's own storage, one folder per campaign.
 */
internal class InAppFileManager(private val context: Context, private val sdkInstance: SdkInstance) {

    private val tag = "InApp_8.5.0_InAppFileManager"

    /**
     * Downloads the video at the url into the campaign's folder, or reuses the copy already there.
     *
     * @return the file's Uri, or null when the video cannot be downloaded.
     */
    fun getVideoFromUrl(url: String, campaignId: String): Uri? {
        return try {
            val folder = File(context.filesDir, "inapp/$campaignId").apply { mkdirs() }
            val fileName = MessageDigest.getInstance("MD5").digest(url.toByteArray())
                .joinToString("") { "%02x".format(it) }
            val file = File(folder, fileName)
            if (!file.exists()) {
                sdkInstance.logger.log { "$tag getVideoFromUrl() : downloading $url" }
                // Written under another name first, so a failed download is never taken for a video.
                val partFile = File(folder, "$fileName.part")
                URL(url).openStream().use { input -> partFile.outputStream().use { input.copyTo(it) } }
                partFile.renameTo(file)
            }
            Uri.fromFile(file)
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag getVideoFromUrl() : cannot download $url" }
            null
        }
    }
}
