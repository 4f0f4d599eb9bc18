package com.talvizo.ui.screens.documents

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.talvizo.data.content.Document

private suspend fun refreshPdfCache(
    context: Context,
    doc: Document,
    cache: SnapshotStateMap<Int, Bitmap>,
    state: MutableState<PdfState>,
) {
    checkFreshness(context, doc) { _, file ->
        cache.clear()
        // An unreadable file shows zero pages rather than failing the refresh.
        val count = try { pageCountOf(file) } catch (_: Exception) { 0 }
        state.value = PdfState.Pages(file, count)
    }
}
