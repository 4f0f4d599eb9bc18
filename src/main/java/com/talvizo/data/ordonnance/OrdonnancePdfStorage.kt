package com.talvizo.data.ordonnance

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.core.content.FileProvider

import java.io.File
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Enregistrement robuste du PDF généré.
 *
 * Le flux d'écriture MediaStore est vérifié, écrit puis `flush` avant de confirmer ;
 * en cas d'échec, l'entrée MediaStore est supprimée et une exception est levée.
 * Si MediaStore n'est pas disponible (API < 29 ou insertion refusée), le PDF est
 * écrit dans un fichier privé exposé via FileProvider.
 */
object OrdonnancePdfStorage {

    private const val DIR = "ordonnance_pdfs"
    private const val AUTHORITY = "com.talvizo.fileprovider"

    /**
     * Millisecond timestamp only, so two calls within the same millisecond produce the same name.
     */
    fun fileName(): String = "Ordonnance-${System.currentTimeMillis()}.pdf"

    /**
     * Écrit [bytes] dans l'espace public Téléchargements et renvoie un Uri relisible.
     * Lance une exception (propagée à l'appelant) si aucun enregistrement valide n'a pu
     * être produit.
     */
    suspend fun saveToDownloads(context: Context, bytes: ByteArray, fileName: String): Uri =
        withContext(Dispatchers.IO) {
            // Rejected before any MediaStore row is inserted, so an empty PDF never leaves an
            // entry behind.
            if (bytes.isEmpty()) throw IOException("Contenu PDF vide, rien à enregistrer")
            // ── Chemin moderne : MediaStore (API 29+) ──────────────────────────────
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val cv = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                    put(MediaStore.MediaColumns.SIZE, bytes.size)
                }
                val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv)
                // A null insert is not an error here: it falls through to the private-file path
                // below.
                if (uri != null) {
                    // On ne confirme que si le flux s'ouvre réellement.
                    try {
                        val stream = context.contentResolver.openOutputStream(uri)
                            ?: throw IOException("Flux d'écriture indisponible pour $fileName")
                        // `use` closes the stream even when write throws, so the delete in the
                        // catch runs on a closed handle.
                        stream.use { it.write(bytes); it.flush() }
                        return@withContext uri
                    } catch (e: Throwable) {
                        // Nettoie l'entrée MediaStore orpheline.
                        runCatching { context.contentResolver.delete(uri, null, null) }
                        // Once a row was inserted, failure is rethrown as IOException and the
                        // private-file path is not tried.
                        throw IOException("Écriture du fichier impossible : ${e.message}", e)
                    }
                }
            }
            // ── Repli : fichier privé + FileProvider ──
            val file = privateFile(context, fileName)
            file.writeBytes(bytes)
            // Catches short writes: 2048 input bytes must give a file length of exactly 2048.
            if (!file.exists() || file.length() != bytes.size.toLong()) {
                throw IOException("Fichier incomplet après écriture : ${file.absolutePath}")
            }
            // AUTHORITY must match the declared provider, and its paths must cover DIR, or
            // getUriForFile throws IllegalArgumentException.
            FileProvider.getUriForFile(context, AUTHORITY, file)
        }

    /** Fichier privé dans externalFilesDir/ordonnance_pdfs. */
    internal fun privateFile(context: Context, fileName: String): File {
        // The mkdirs result is ignored; a missing directory surfaces as an exception from
        // writeBytes.
        val dir = File(context.getExternalFilesDir(null), DIR).apply { mkdirs() }
        return File(dir, fileName)
    }
}
