package com.talvizo.ui.screens.documents

import android.graphics.Bitmap

/**
 * renderScale travels with the bitmap so hit-testing uses the scale it was rendered at.
 */
data class PdfPageRender(val bitmap: Bitmap, val renderScale: Float)
