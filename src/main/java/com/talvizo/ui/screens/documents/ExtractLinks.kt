package com.talvizo.ui.screens.documents

import com.talvizo.data.content.PdfLinkExtractor

import java.io.File

/**
 * Takes the whole file; no page index reaches the extractor.
 */
suspend fun extractLinks(file: File) = PdfLinkExtractor.extract(file)
