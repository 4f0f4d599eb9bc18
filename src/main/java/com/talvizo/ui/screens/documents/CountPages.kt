package com.talvizo.ui.screens.documents

import java.io.File

/**
 * Suspending wrapper; the page count comes entirely from pageCountOfLivre.
 */
suspend fun countPages(file: File) = pageCountOfLivre(file)
