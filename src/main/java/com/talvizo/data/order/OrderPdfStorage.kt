/*
 * Writes order PDF bytes to storage and returns a content URI another app can open. On Android 10
 * and later it inserts a public Downloads entry through MediaStore. On older versions, or when
 * that insert returns null, it writes into an app-specific folder and exposes the file through
 * FileProvider. shareableFile uses the same folder and authority, and OrderTrace records each
 * outcome.
 */
package com.talvizo.data.order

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
 * Sauvegarde le PDF dans les Téléchargements publics
 * (ou le dossier applicatif sur les Android < 10).
 */
object OrderPdfStorage {

    /**
     * Millisecond timestamp, so two calls in the same millisecond give the same name.
     */
    fun fileName(): String =
        "Bon-de-commande-${System.currentTimeMillis()}.pdf"

    /** Une URI lisible par une autre application, obtenue APRÈS écriture réussie. */
    suspend fun saveToDownloads(
        context: Context,
        bytes: ByteArray,
        fileName: String,
    ): Uri = withContext(Dispatchers.IO) {
        // Rejects empty content before any MediaStore entry or file is created.
        if (bytes.isEmpty()) throw IOException("Contenu PDF vide, rien à enregistrer")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                put(MediaStore.MediaColumns.SIZE, bytes.size)
            }
            val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            if (uri != null) {
                // Catches both write errors and the IOException thrown when openOutputStream
                // returns null, so both reach onFailure.
                runCatching {
                    context.contentResolver.openOutputStream(uri)?.use { stream ->
                        stream.write(bytes)
                        stream.flush()
                    } ?: throw IOException("Flux d'écriture indisponible pour $fileName")
                }.onSuccess {
                    OrderTrace.step("DOCUMENT_STORED") {
                        "mediaStore=$uri taille=${bytes.size} octets fichier=$fileName"
                    }
                    // Returning here skips the private-folder path, which runs only when insert
                    // returns null, since onFailure always throws.
                    return@withContext uri
                }.onFailure { e ->
                    // Une URI MediaStore vide ne doit pas rester exposée à l'utilisateur :
                    // on l'efface avant de signaler l'échec.
                    runCatching { context.contentResolver.delete(uri, null, null) }
                    OrderTrace.fail("DOCUMENT_STORED", e) { "écriture MediaStore annulée" }
                    // Keeps the original error as the cause.
                    throw IOException("Écriture du fichier impossible : ${e.message}", e)
                }
            } else {
                OrderTrace.step("DOCUMENT_STORED") { "insertion MediaStore refusée → repli dossier applicatif" }
            }
        }

        // Android < 10 (ou insertion MediaStore refusée) : stockage applicatif + FileProvider.
        val file = privateFile(context, fileName)
        file.writeBytes(bytes)
        // Checks that the file length on disk equals the input size, e.g. 2048 bytes written must
        // read back as 2048.
        if (!file.exists() || file.length() != bytes.size.toLong()) {
            throw IOException("Fichier incomplet après écriture : ${file.absolutePath}")
        }
        OrderTrace.step("DOCUMENT_STORED") { "fichier=${file.absolutePath} taille=${file.length()} octets" }
        // AUTHORITY must match a FileProvider declared for this app, and the folder must be
        // covered by its paths.
        FileProvider.getUriForFile(context, AUTHORITY, file)
    }

    /** Fichier au format FileProvider, destiné au partage du PDF. */
    suspend fun shareableFile(context: Context, bytes: ByteArray, fileName: String): Uri =
        withContext(Dispatchers.IO) {
            val file = privateFile(context, fileName)
            // Unlike saveToDownloads, this neither rejects empty bytes nor checks the written
            // length.
            file.writeBytes(bytes)
            FileProvider.getUriForFile(context, AUTHORITY, file)
        }

    /**
     * Creates the order_pdfs folder if needed on every call. A name that already exists is
     * overwritten by writeBytes.
     */
    internal fun privateFile(context: Context, fileName: String): File =
        File(context.getExternalFilesDir(null), DIR).also { it.mkdirs() }.resolve(fileName)

    private const val AUTHORITY = "com.talvizo.fileprovider"
    private const val DIR = "order_pdfs"
}
