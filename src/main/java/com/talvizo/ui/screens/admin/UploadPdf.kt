package com.talvizo.ui.screens.admin

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.talvizo.data.content.AdminRepository
import com.talvizo.data.content.Announcement
import com.talvizo.data.content.ContentRepository
import com.talvizo.data.content.Document
import com.talvizo.data.content.Livre
import com.talvizo.data.content.Slide
import kotlinx.coroutines.CoroutineScope

suspend fun uploadPdf(
    context: Context,
    repository: AdminRepository,
    uri: Uri,
    target: UploadTarget,
    uploadProgress: MutableState<Int>,
    busy: MutableState<Boolean>,
    scope: CoroutineScope,
    contentRepository: ContentRepository,
    slides: MutableState<List<Slide>>,
    announcements: MutableState<List<Announcement>>,
    priceLists: MutableState<List<Document>>,
    demarrer: MutableState<Document?>,
    catalogue: MutableState<Document?>,
    livres: MutableState<List<Livre>>
) {
    // Passes each reported percent into the progress state unchanged, with no clamping.
    val progress = object : AdminRepository.UploadProgressListener {
        override fun onProgress(percent: Int) {
            uploadProgress.value = percent
        }
    }
    // The target's type and pays go straight through. A null result means success, and otherwise
    // it is the error text.
    val err = uploadDocument(context, repository, uri, target.type, target.pays, progress)
    // Runs whether or not the upload failed, so the busy state always ends here.
    busy.value = false
    uploadProgress.value = 100
    Toast.makeText(
        context,
        if (err == null) "Document publié" else "Échec de l'envoi : $err",
        Toast.LENGTH_LONG
    ).show()
    // Reloads all lists after success or failure.
    adminContentScreenRefresh(scope, contentRepository, slides, announcements, priceLists, demarrer, catalogue, livres)
}
