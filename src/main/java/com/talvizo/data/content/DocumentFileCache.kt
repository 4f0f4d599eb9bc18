/*
 * Resolves a Document to a local PDF, downloading it with OkHttp only when the cached copy or its
 * metadata no longer matches. resolve runs on the IO dispatcher and gets the PDF path and sidecar
 * from DocumentCacheStore. After a download it writes metadata, removes superseded hash-named
 * versions and trims the directory to the size cap. isCached answers the freshness question
 * without network access.
 */
package com.talvizo.data.content

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Cache disque des PDF (filesDir/doc_pdf_cache/).
 * Réutilise le fichier local si ses métadonnées (url, fichier, date) n'ont pas changé.
 */
object DocumentFileCache {

    private const val CACHE_DIR = "doc_pdf_cache"
    /**
     * 150 × 1024 × 1024 = 157,286,400 bytes, passed to pruneCache after each successful download.
     */
    private const val MAX_CACHE_BYTES = 150L * 1024 * 1024 // 150 Mo

    data class Resolved(val file: File, val fromCache: Boolean)

    suspend fun resolve(context: Context, document: Document): Resolved =
        withContext(Dispatchers.IO) {
            val dir = cacheDir(context)
            val target = DocumentCacheStore.fileFor(dir, document)
            val meta = DocumentCacheStore.metaFileFor(target)

            /**
             * A hit needs the PDF, its sidecar and a matching url, fichier and creeLe. Legacy
             * cleanup still runs so older versions are removed even when nothing is downloaded.
             */
            if (target.exists() && meta.exists() && DocumentCacheStore.isValidMeta(meta, document)) {
                DocumentCacheStore.cleanupLegacyVersions(dir, document)
                return@withContext Resolved(target, fromCache = true)
            }

            try {
                downloadTo(dir, document.url, target, document)
                DocumentCacheStore.cleanupLegacyVersions(dir, document)
                DocumentCacheStore.pruneCache(dir, MAX_CACHE_BYTES)
                Resolved(target, fromCache = false)
            } catch (e: Throwable) {
                // On any download failure, a non-empty file at the target path is returned as
                // cached even though its metadata failed the check above. Only when no such file
                // exists is the exception thrown.
                if (target.exists() && target.length() > 0) {
                    Resolved(target, fromCache = true)
                } else {
                    throw IllegalStateException("Impossible de télécharger le document")
                }
            }
        }

    /** Vérifie si le PDF est en cache et le cache à jour (comparaison métadonnées). */
    fun isCached(context: Context, document: Document): Boolean {
        val dir = cacheDir(context)
        val target = DocumentCacheStore.fileFor(dir, document)
        val meta = DocumentCacheStore.metaFileFor(target)
        // Unlike the cache-hit test in resolve, an empty file counts as not cached here.
        return target.exists() && target.length() > 0 &&
            DocumentCacheStore.isValidMeta(meta, document)
    }

    private fun downloadTo(dir: File, url: String, target: File, document: Document) {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.MINUTES)
            .build()
        val request = Request.Builder().url(url).build()
        // The body is copied into a .tmp sibling and moved onto the target afterwards, and the
        // metadata is written only after that move.
        val tmp = File(dir, "${target.name}.tmp")
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw Exception("HTTP ${response.code}")
            val body = response.body ?: throw Exception("Réponse vide")
            body.byteStream().use { input ->
                tmp.outputStream().use { output -> input.copyTo(output) }
            }
        }
        if (target.exists()) target.delete()
        tmp.renameTo(target)
        DocumentCacheStore.writeMeta(target, document)
    }

    internal fun cacheDir(context: Context): File =
        File(context.filesDir, CACHE_DIR).apply { if (!exists()) mkdirs() }

    fun hasNetwork(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
