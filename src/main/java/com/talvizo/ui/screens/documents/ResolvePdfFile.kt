package com.talvizo.ui.screens.documents

import com.talvizo.data.content.Livre
import com.talvizo.data.content.LivreRepository

/**
 * The repository decides which file backs the livre; this only forwards.
 */
suspend fun resolvePdfFile(repository: LivreRepository, livre: Livre) = repository.resolvePdf(livre)
