package com.moengage.inapp.internal.model

import com.moengage.inapp.internal.model.style.InAppStyle

/**
 * A container of a campaign's layout and its style.
 */
internal class InAppContainer(val id: Int, val style: InAppStyle)
