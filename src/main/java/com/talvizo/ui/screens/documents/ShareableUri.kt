package com.talvizo.ui.screens.documents

import android.content.Context
import android.net.Uri
import com.talvizo.data.order.OrderPdfStorage

private suspend fun shareableUri(state: PdfState, context: Context): Uri? =
    try {
        val bytes = (state as PdfState.Pages).file.readBytes()
        val name = "Doc-${(state as PdfState.Pages).file.nameWithoutExtension}.pdf"
        OrderPdfStorage.shareableFile(context, bytes, name)
    } catch (_: Exception) {
        null
    }
