package com.talvizo.ui.screens.documents

import java.io.File

/**
 * State machine for the PDF viewer.
 * - [Loading]   → show spinner
 * - [Pages]     → show the pages of [Pages.file]
 * - [Error]     → show message
 */
internal sealed class PdfState {
    /**
     * A single object, since the loading state carries no data.
     */
    object Loading : PdfState()
    data class Pages(val file: File, val count: Int) : PdfState()
    data class Error(val message: String) : PdfState()
}
