package com.talvizo.ui.screens.documents

import com.talvizo.data.content.PdfLinkTarget
import java.io.File

/** États de chargement du PDF. */
private sealed class LivrePdfState {
    object Loading : LivrePdfState()
    /**
     * Data class, so two states with equal file, count and links compare equal.
     */
    data class Pages(val file: File, val count: Int, val links: Map<Int, List<PdfLinkTarget>>) : LivrePdfState()
    data class Error(val message: String) : LivrePdfState()
}
