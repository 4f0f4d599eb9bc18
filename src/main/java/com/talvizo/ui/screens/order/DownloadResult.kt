package com.talvizo.ui.screens.order

import android.net.Uri

/**
 * Both fields are nullable; error defaults to null when only a uri is passed.
 */
private data class DownloadResult(val uri: Uri?, val error: String? = null)
