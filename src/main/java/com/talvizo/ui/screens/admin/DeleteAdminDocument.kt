package com.talvizo.ui.screens.admin

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.talvizo.data.content.AdminRepository
import com.talvizo.data.content.Announcement
import com.talvizo.data.content.ContentRepository
import com.talvizo.data.content.Document
import com.talvizo.data.content.Livre
import com.talvizo.data.content.Slide
import kotlinx.coroutines.CoroutineScope

internal suspend fun deleteAdminDocument(
    repository: AdminRepository,
    token: String?,
    item: Document,
    context: Context,
    scope: CoroutineScope,
    contentRepository: ContentRepository,
    slides: MutableState<List<Slide>>,
    announcements: MutableState<List<Announcement>>,
    priceLists: MutableState<List<Document>>,
    demarrer: MutableState<Document?>,
    catalogue: MutableState<Document?>,
    livres: MutableState<List<Livre>>,
) {
    // A null token is passed as an empty string. A null result counts as success, and any other
    // value is shown to the admin as the failure reason.
    val err = repository.deleteDocument(token.orEmpty(), item.id)
    Toast.makeText(
        context,
        if (err == null) "Document supprimé" else "Échec : $err",
        Toast.LENGTH_LONG,
    ).show()
    // All content lists are reloaded whether the deletion succeeded or failed, so every outcome
    // ends in the same refresh.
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
