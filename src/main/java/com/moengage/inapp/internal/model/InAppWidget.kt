package com.moengage.inapp.internal.model

/**
 * A widget of a campaign and the component it shows.
 */
internal data class InAppWidget(val component: InAppComponent)

/**
 * Content of a widget; for a video, its URL.
 */
internal data class InAppComponent(val content: String)
