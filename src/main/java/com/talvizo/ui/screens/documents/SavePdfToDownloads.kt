package com.talvizo.ui.screens.documents

import android.content.Context
import com.talvizo.data.order.OrderPdfStorage

/** Copy the shown PDF to Downloads; returns whether it was saved. */
private suspend fun savePdfToDownloads(context: Context, state: PdfState): Boolean {
    // Read errors, a non-Pages state and save errors all return false.
    return try {
        val bytes = (state as PdfState.Pages).file.readBytes()
        // For report.pdf the saved name is Doc-report.pdf.
        val name = "Doc-${(state as PdfState.Pages).file.nameWithoutExtension}.pdf"
        OrderPdfStorage.saveToDownloads(context, bytes, name) != null
    } catch (_: Exception) {
        false
    }
}
