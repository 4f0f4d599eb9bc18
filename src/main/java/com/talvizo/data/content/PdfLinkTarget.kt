/*
 * One clickable rectangle plus an optional URL and an optional destination page.
 */
package com.talvizo.data.content

import android.graphics.RectF

data class PdfLinkTarget(
    val rect: RectF,
    val uri: String?,
    val destinationPage: Int?
)
