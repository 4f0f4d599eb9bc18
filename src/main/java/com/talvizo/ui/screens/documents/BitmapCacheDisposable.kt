package com.talvizo.ui.screens.documents

import android.graphics.Bitmap
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * Disposable effect result that recycles all bitmaps in the provided cache and then
 * clears the cache when disposed.
 */
internal class BitmapCacheDisposable<K>(
    private val cache: SnapshotStateMap<K, Bitmap>
) : DisposableEffectResult {
    override fun dispose() {
        // Recycle before clearing, because once the map is cleared these bitmaps can no longer be
        // reached here to be recycled.
        cache.values.forEach { it.recycle() }
        cache.clear()
    }
}
