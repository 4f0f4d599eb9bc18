package com.talvizo.ui.screens.documents

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap

class CacheDisposable(private val cache: SnapshotStateMap<Int, PdfPageRender>) : DisposableEffectResult {
    override fun dispose() {
        // Bitmaps are recycled before clearing; cached renders must not be drawn after dispose.
        cache.values.forEach { it.bitmap.recycle() }
        cache.clear()
    }
}
