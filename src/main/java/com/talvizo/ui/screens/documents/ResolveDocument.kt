package com.talvizo.ui.screens.documents

import android.content.Context
import com.talvizo.data.content.Document
import com.talvizo.data.content.DocumentFileCache

/**
 * Suspending shorthand for DocumentFileCache.resolve with the given context.
 */
private suspend fun resolveDocument(context: Context, doc: Document) =
    DocumentFileCache.resolve(context, doc)
