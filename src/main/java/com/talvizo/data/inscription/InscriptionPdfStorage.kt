package com.talvizo.data.inscription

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
 * Stockage des PDF générés :
 *  - saveToDownloads : écrit le fichier dans le dossier Téléchargements (accessible),
 *  - shareableFile : copie de travail dans un dossier privé pour le partage,
 *  - fileName : nom de fichier avec timestamp.
 */
object InscriptionPdfStorage {

    /**
     * Must equal the authority of a FileProvider declared for this app; getUriForFile throws
     * IllegalArgumentException if no such provider exists or its paths do not cover the file.
     */
    private const val AUTHORITY = "com.talvizo.fileprovider"
    /**
     * Both the pre-29 fallback and shareableFile write into this one folder, so a repeated file
     * name overwrites the earlier PDF.
     */
    private const val DIR = "inscription_pdfs"

    /**
     * The millisecond timestamp keeps names apart between calls, but two calls in the same
     * millisecond get the same name.
     */
    fun fileName(): String = "Formulaire-inscription-${System.currentTimeMillis()}.pdf"

    /**
     * Enregistre les octets dans le dossier Téléchargements.
     * - API 29+ : MediaStore.
     * - API < 29, ou si l'insertion MediaStore échoue : répertoire privé de l'app + URI FileProvider.
     * Retourne une Uri dans tous les cas.
     */
    suspend fun saveToDownloads(context: Context, bytes: ByteArray, fileName: String): Uri = withContext(Dispatchers.IO) {
        // The Downloads collection and RELATIVE_PATH only exist from API 29, so older devices go
        // straight to the private-file branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.Downloads.DISPLAY_NAME, fileName)
                put(MediaStore.Downloads.MIME_TYPE, "application/pdf")
                put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                put(MediaStore.Downloads.SIZE, bytes.size)
            }
            // insert may return null; the code then falls through to the private-file branch
            // instead of failing.
            val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            if (uri != null) {
                // A null stream throws here rather than falling back, so the caller sees the
                // failure.
                context.contentResolver.openOutputStream(uri)?.use { it.write(bytes) }
                    ?: throw IOException("Flux d'écriture indisponible pour $fileName")
                return@withContext uri
            }
        }
        // Pré-API 29 ou MediaStore KO : stocker en privé puis retourner URI via FileProvider
        val file = privateFile(context, fileName).apply { writeBytes(bytes) }
        // This content URI points into app-private storage, not the public Downloads folder.
        FileProvider.getUriForFile(context, AUTHORITY, file)
    }

    /**
     * Always writes a private copy, even on API 29+, so the URI can be granted to another app.
     */
    suspend fun shareableFile(context: Context, bytes: ByteArray, fileName: String): Uri = withContext(Dispatchers.IO) {
        val file = privateFile(context, fileName)
        file.writeBytes(bytes)
        FileProvider.getUriForFile(context, AUTHORITY, file)
    }

    internal fun privateFile(context: Context, fileName: String): File {
        // mkdirs returns false when the folder already exists; that result is ignored on purpose,
        // since File(dir, name) is all that is needed.
        val dir = File(context.getExternalFilesDir(null), DIR).apply { mkdirs() }
        return File(dir, fileName)
    }
}
