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

internal suspend fun moveLivreAndRefresh(
    repo: AdminRepository,
    token: String?,
    livre: Livre,
    direction: String,
    context: Context,
    movingLivreId: MutableState<Int?>,
    scope: CoroutineScope,
    contentRepo: ContentRepository,
    slidesState: MutableState<List<Slide>>,
    announcementsState: MutableState<List<Announcement>>,
    priceListsState: MutableState<List<Document>>,
    demarrerState: MutableState<Document?>,
    catalogueState: MutableState<Document?>,
    livresState: MutableState<List<Livre>>,
) {
    // The direction string is passed to the repository unchanged.
    val error = repo.moveLivre(token.orEmpty(), livre.id, direction)
    // The in-progress marker is cleared before either outcome, so it never stays set after a
    // failed move.
    movingLivreId.value = null
    // The screen reloads only on success. On failure the shown order is kept and the error is
    // shown.
    if (error == null) {
        refreshAdminContentScreen(
            scope, contentRepo,
            slidesState, announcementsState, priceListsState,
            demarrerState, catalogueState, livresState,
        )
    } else {
        Toast.makeText(context, "Échec du classement : $error", Toast.LENGTH_LONG).show()
    }
}
