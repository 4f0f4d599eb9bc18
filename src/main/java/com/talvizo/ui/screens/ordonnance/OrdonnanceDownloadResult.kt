package com.talvizo.ui.screens.ordonnance

import android.net.Uri

/**
 * Private to this file, separate from the order screen's DownloadResult.
 */
private data class OrdonnanceDownloadResult(val uri: Uri?, val error: String? = null)
