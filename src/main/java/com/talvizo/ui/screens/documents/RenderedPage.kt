package com.talvizo.ui.screens.documents

import java.io.File

/**
 * Suspends and forwards the index unchanged to renderLivrePage.
 */
suspend fun renderedPage(file: File, index: Int) = renderLivrePage(file, index)
