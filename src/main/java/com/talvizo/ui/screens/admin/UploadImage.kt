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

suspend fun uploadImage(
    context: Context,
    repository: AdminRepository,
    uri: Uri,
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
    // Passes each reported percent into the progress state as is, with no clamping.
    val progress = object : AdminRepository.UploadProgressListener {
        override fun onProgress(percent: Int) {
            uploadProgress.value = percent
        }
    }
    // A null result means success. Otherwise the value is the message shown in the toast.
    val err = uploadSlide(context, repository, uri, progress)
    // Cleared and forced to 100 on failure too, so the screen never stays locked.
    busy.value = false
    uploadProgress.value = 100
    Toast.makeText(
        context,
        if (err == null) "Slide publié" else "Échec de l'envoi : $err",
        Toast.LENGTH_LONG
    ).show()
    // Reloads every list after either outcome.
    adminContentScreenRefresh(scope, contentRepository, slides, announcements, priceLists, demarrer, catalogue, livres)
}
