package com.talvizo.ui.screens.admin

/** Document à téléverser. */
data class UploadTarget(val type: String, val pays: String?)
