package com.talvizo.ui.screens.admin

import android.content.Context
import android.net.Uri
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

internal suspend fun publishAnnouncement(
    context: Context,
    repo: AdminRepository,
    token: String?,
    editingAnnouncement: MutableState<Announcement?>,
    title: String,
    desc: MutableState<String>,
    buttonText: MutableState<String>,
    buttonAction: MutableState<String>,
    pendingImageUri: MutableState<Uri?>,
    contentRepo: ContentRepository,
    isEditing: Boolean,
    busy: MutableState<Boolean>,
    scope: CoroutineScope,
    slidesState: MutableState<List<Slide>>,
    announcementsState: MutableState<List<Announcement>>,
    priceListsState: MutableState<List<Document>>,
    demarrerState: MutableState<Document?>,
    catalogueState: MutableState<Document?>,
    livresState: MutableState<List<Livre>>,
) {
    val targetAnnouncement = editingAnnouncement.value
    // New announcements send id 0. When editing without a target, a clock-based id is used, e.g.
    // millis ending 1234567 give 234567.
    val announcementId = if (isEditing) {
        targetAnnouncement?.id ?: (System.currentTimeMillis() % 1_000_000).toInt()
    } else {
        0
    }
    val error = uploadAnnouncement(
        context = context,
        repo = repo,
        token = token.orEmpty(),
        id = announcementId,
        title = title,
        message = desc.value.trim(),
        buttonText = buttonText.value.trim().ifBlank { "En savoir plus" },
        targetValue = buttonAction.value.trim(),
        imageUri = pendingImageUri.value,
    )
    // The cache is replaced only after a successful upload and only with a non-empty fetch, so an
    // empty response never wipes cached announcements.
    if (error == null) {
        val fresh = contentRepo.fetchAnnouncements()
        if (fresh.isNotEmpty()) ContentCache.saveAnnouncements(context, fresh)
    }
    // Busy is cleared on both success and error, before the toast and refresh.
    busy.value = false
    Toast.makeText(
        context,
        if (error == null) (if (isEditing) "Annonce modifiée" else "Annonce publiée") else "Erreur : $error",
        Toast.LENGTH_LONG,
    ).show()
    refreshAdminContentScreen(
        scope, contentRepo,
        slidesState, announcementsState, priceListsState,
        demarrerState, catalogueState, livresState,
    )
}
