package com.talvizo.ui.screens.admin

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.talvizo.data.content.AdminRepository
import com.talvizo.data.content.Announcement
import com.talvizo.data.content.ContentCache
import com.talvizo.data.content.ContentRepository
import com.talvizo.data.content.Document
import com.talvizo.data.content.Livre
import com.talvizo.data.content.Slide
import kotlinx.coroutines.CoroutineScope

internal suspend fun removeAnnouncement(
    context: Context,
    repo: AdminRepository,
    token: String?,
    item: Announcement,
    scope: CoroutineScope,
    contentRepo: ContentRepository,
    slidesState: MutableState<List<Slide>>,
    announcementsState: MutableState<List<Announcement>>,
    priceListsState: MutableState<List<Document>>,
    demarrerState: MutableState<Document?>,
    catalogueState: MutableState<Document?>,
    livresState: MutableState<List<Livre>>,
) {
    // The cache is pruned before the server delete, so the announcement disappears locally even if
    // the delete fails.
    val current = ContentCache.getAnnouncements(context)
    ContentCache.saveAnnouncements(context, current.filterNot { it.id == item.id })
    // A null token is sent as an empty string.
    val error = repo.deleteAnnouncement(token.orEmpty(), item.id)
    // Only the wording shows whether the server delete succeeded. Either way the item is already
    // gone from the cache.
    Toast.makeText(
        context,
        if (error == null) "Annonce supprimée" else "Annonce supprimée localement",
        Toast.LENGTH_LONG,
    ).show()
    // The screen reloads whatever the delete outcome was.
    refreshAdminContentScreen(
        scope, contentRepo,
        slidesState, announcementsState, priceListsState,
        demarrerState, catalogueState, livresState,
    )
}
