package com.talvizo.ui.screens.documents

import com.talvizo.data.content.DocumentFileCache

/**
 * Unlike refreshPdfCache, this does not catch failures from pageCountOf.
 */
private suspend fun countPagesOf(r: DocumentFileCache.Resolved) = pageCountOf(r.file)
