package com.moengage.inapp.internal.model

import com.moengage.core.internal.model.ViewDimension

/**
 * Metadata of a media file: its size and whether it has an audio track.
 */
internal data class MediaMeta(val dimension: ViewDimension, val hasAudio: Boolean)
