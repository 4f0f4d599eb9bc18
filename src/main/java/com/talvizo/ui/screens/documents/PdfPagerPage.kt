package com.talvizo.ui.screens.documents

import android.graphics.Bitmap
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap

@Composable
private fun PagerScope.PdfPagerPage(
    state: PdfState,
    cache: SnapshotStateMap<Int, Bitmap>,
    page: Int,
) {
    // Only valid for PdfState.Pages; any other state throws ClassCastException here.
    val s = state as PdfState.Pages
    PdfPage(s.file, page, cache)
}
