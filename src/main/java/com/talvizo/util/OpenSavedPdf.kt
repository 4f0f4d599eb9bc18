package com.talvizo.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import android.widget.Toast

/**
 * Helpers pour ouvrir un PDF juste après son enregistrement dans Téléchargements.
 */
object OpenSavedPdf {

    /**
     * Tente successivement :
     * 1. ACTION_VIEW sur le dossier Downloads (DocumentsUI)
     * 2. ACTION_VIEW sur le fichier (n'importe quel lecteur PDF installé)
     * 3. Si l'ouverture du fichier échoue → Toast informatif
     *
     * @param uri URI du PDF enregistré
     */
    fun openLocation(context: Context, uri: Uri) {
        // 1) essai sur le dossier Downloads via documents-ui
        val folderIntent = Intent(Intent.ACTION_VIEW).apply {
            val downloadsUri = DocumentsContract.buildDocumentUri(
                "com.android.externalstorage.documents",
                "primary:Download"
            )
            setDataAndType(downloadsUri, "vnd.android.document/directory")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // un échec au lancement du dossier bascule sur l'ouverture du fichier
        val openedFolder = runCatching {
            // The resolveActivity check skips the launch when nothing handles the directory type,
            // and any exception from startActivity also yields false, so the file is tried next.
            folderIntent.resolveActivity(context.packageManager) != null &&
                run {
                    context.startActivity(folderIntent)
                    true
                }
        }.getOrDefault(false)

        if (openedFolder) {
            return
        }

        // 2) essai sur le fichier directement
        val fileIntent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/pdf")
            // The read grant lets the chosen viewer open the PDF's URI, and NEW_TASK allows
            // launching from a non-Activity context.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // This counts as started only when startActivity returns without throwing, as when no PDF
        // viewer is installed.
        val started = runCatching { context.startActivity(fileIntent) }.exceptionOrNull() == null

        if (!started) {
            // 3) Fallback Toast
            Toast.makeText(
                context,
                "Fichier enregistré dans Téléchargements",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
