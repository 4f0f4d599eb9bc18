package com.talvizo.ui.screens.documents

import java.io.File

/**
 * Suspending wrapper so a page can be rendered from a coroutine.
 */
private suspend fun renderPageAsync(file: File, index: Int) = renderPage(file, index)
