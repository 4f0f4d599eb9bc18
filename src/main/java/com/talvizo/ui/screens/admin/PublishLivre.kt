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

internal suspend fun publishLivre(
    context: Context,
    repository: AdminRepository,
    pdfUri: Uri,
    title: String,
    pendingLivreCoverUri: MutableState<Uri?>,
    busy: MutableState<Boolean>,
    scope: CoroutineScope,
    contentRepository: ContentRepository,
    slides: MutableState<List<Slide>>,
    announcements: MutableState<List<Announcement>>,
    priceLists: MutableState<List<Document>>,
    demarrer: MutableState<Document?>,
    catalogue: MutableState<Document?>,
    livres: MutableState<List<Livre>>,
) {
    // The cover is optional. Its pending value, possibly null, is read once here, and a null
    // result from the upload means success.
    val err = uploadLivre(
        context,
        repository,
        pdfUri,
        pendingLivreCoverUri.value,
        title,
    )
    // The busy flag is cleared on both outcomes before the toast and the refresh.
    busy.value = false
    Toast.makeText(
        context,
        if (err == null) "Livre publié" else "Échec de l'envoi : $err",
        Toast.LENGTH_LONG,
    ).show()
    // All content lists are reloaded after either outcome, and the pending cover is left as it is.
    scope.refresh(
        contentRepository,
        slides,
        announcements,
        priceLists,
        demarrer,
        catalogue,
        livres,
    )
}
