/*
 * Loads the remote book list, falling back to the local content cache when the call fails, and
 * keeps each book's PDF in a files-directory folder keyed by id. resolvePdf downloads to a
 * temporary file and then renames it into place. isCached checks that same path without touching
 * the network.
 */
package com.talvizo.data.content

import android.content.Context
import com.talvizo.data.remote.ApiClient
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** Catalogue des livres distant + téléchargement / cache local du PDF. */
class LivreRepository(private val context: Context) {

    suspend fun fetchLivres(): List<Livre> {
        return try {
            val response = ApiClient.service.getLivres()
            if (response.success) {
                val list = response.livres ?: emptyList()
                // An empty successful list is returned but not saved, so the previously cached
                // list survives.
                if (list.isNotEmpty()) ContentCache.saveLivres(context, list)
                list
            } else {
                // The server reported failure, so the last cached list is served instead.
                ContentCache.getLivres(context)
            }
        } catch (_: Exception) {
            // Network and parsing errors fall back to the cache the same way.
            ContentCache.getLivres(context)
        }
    }

    /**
     * Fichier PDF du livre en cache local ; télécharge depuis [Livre.urlPdf] si absent.
     * Téléchargement via fichier temporaire renommé à la fin.
     */
    suspend fun resolvePdf(livre: Livre): File = withContext(Dispatchers.IO) {
        val cacheDir = pdfCacheDir()
        val out = File(cacheDir, "livre_${livre.id}.pdf")
        // A zero-length file counts as absent, so an empty file triggers a fresh download.
        if (out.exists() && out.length() > 0) return@withContext out
        if (livre.urlPdf.isBlank()) throw IllegalStateException("URL du livre introuvable")

        // Writing to a .tmp sibling keeps a partial download from passing as a cached PDF.
        val tmp = File(cacheDir, "${out.name}.tmp")
        try {
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.MINUTES)
                .build()
            client.newCall(Request.Builder().url(livre.urlPdf).build()).execute().use { resp ->
                if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}")
                val body = resp.body ?: throw Exception("Réponse vide")
                body.byteStream().use { input -> FileOutputStream(tmp).use { input.copyTo(it) } }
            }
            if (out.exists()) out.delete()
            tmp.renameTo(out)
            out
        } catch (e: Throwable) {
            // If the download fails but a non-empty PDF already exists, that file is returned
            // instead of the error.
            if (out.exists() && out.length() > 0) out else throw e
        }
    }

    /**
     * Uses the same path and non-empty rule as resolvePdf, but never downloads.
     */
    fun isCached(livre: Livre): Boolean {
        val f = File(pdfCacheDir(), "livre_${livre.id}.pdf")
        return f.exists() && f.length() > 0
    }

    private fun pdfCacheDir(): File =
        File(context.filesDir, "livre_pdf_cache").apply { if (!exists()) mkdirs() }
}
