/*
 * Builds the admin content screen and the suspend helpers behind it. Remembered states hold the
 * lists on show (slides, per-country price lists, the Démarrer and Catalogue documents,
 * announcements and books) next to form fields and busy flags. Each button or file picker launches
 * a coroutine in the screen's scope that calls one helper. Upload helpers read the picked Uri
 * through the ContentResolver into a PickedFile, wrap it as a multipart part for AdminRepository,
 * and turn any exception into a message string. The action helpers write the screen's MutableState
 * objects directly, show a Toast, and most end by calling refreshAdminContentScreen, which reloads
 * all six lists.
 */
package com.talvizo.ui.screens.admin

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddPhotoAlternate
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talvizo.data.auth.AdminSession
import com.talvizo.data.content.AdminRepository
import com.talvizo.data.content.Announcement
import com.talvizo.data.content.ContentCache
import com.talvizo.data.content.ContentRepository
import com.talvizo.data.content.Document
import com.talvizo.data.content.Livre
import com.talvizo.data.content.LivreRepository
import com.talvizo.data.content.Slide
import com.talvizo.data.order.Countries
import com.talvizo.ui.theme.textSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Content management: slides, documents (price list per country, Démarrer, Catalogue),
 * announcements, books and notifications. Every action ends in [refreshAdminContentScreen].
 */
@Composable
fun AdminContentScreen(onBack: () -> Unit) {
    // The context serves the Toasts, the ContentResolver reads and the repositories built below.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one instance of each repository across recompositions, so a recomposition
    // never creates a new repository.
    val repo = remember { AdminRepository() }
    val contentRepo = remember { ContentRepository(context) }
    // Read from AdminSession on each composition and handed to the delete, announcement, move and
    // notification helpers. The slide, document and book uploads read AdminSession.token
    // themselves. Every helper turns a null token into "" with orEmpty.
    val token = AdminSession.token

    // These six states are only ever replaced wholesale by refreshAdminContentScreen. Nothing on
    // this screen edits them in place.
    val slides = remember { mutableStateOf<List<Slide>>(emptyList()) }
    val announcements = remember { mutableStateOf<List<Announcement>>(emptyList()) }
    val priceLists = remember { mutableStateOf<List<Document>>(emptyList()) }
    val demarrer = remember { mutableStateOf<Document?>(null) }
    val catalogue = remember { mutableStateOf<Document?>(null) }
    val livres = remember { mutableStateOf<List<Livre>>(emptyList()) }

    // True from the moment an upload or publish starts until its helper returns. It shows the
    // progress bar and disables the add-slide, document-upload and publish buttons. The delete
    // buttons, move arrows and picker buttons don't read it.
    val busy = remember { mutableStateOf(false) }
    // Percent reported by the upload listener. It is reset to 0 before each slide or document
    // upload and left at 100 when the upload ends.
    val uploadProgress = remember { mutableStateOf(0) }
    // Remembers which document slot is being filled between pickDocument and the documentPicker
    // result, because the GetContent callback only receives the Uri.
    val uploadTarget = remember { mutableStateOf<UploadTarget?>(null) }

    // Non-null while the form edits an existing announcement. publishAnnouncement then sends that
    // announcement's id instead of 0.
    val editingAnnouncement = remember { mutableStateOf<Announcement?>(null) }
    val title = remember { mutableStateOf("") }
    val desc = remember { mutableStateOf("") }
    val buttonText = remember { mutableStateOf("") }
    val buttonAction = remember { mutableStateOf("") }
    // The image picked for the announcement, kept until publish. Null means no image part is sent.
    val pendingImageUri = remember { mutableStateOf<Uri?>(null) }

    val livreTitle = remember { mutableStateOf("") }
    val pendingLivrePdfUri = remember { mutableStateOf<Uri?>(null) }
    val pendingLivreCoverUri = remember { mutableStateOf<Uri?>(null) }
    // Id of the book whose move request is in flight. While it is non-null, every up and down
    // arrow is disabled, not only those of that book.
    val movingLivreId = remember { mutableStateOf<Int?>(null) }

    val notifTitre = remember { mutableStateOf("") }
    val notifMessage = remember { mutableStateOf("") }
    // Kept apart from busy, so sending a notification never blocks uploads and an upload never
    // blocks the notification button.
    val sending = remember { mutableStateOf(false) }

    // The Unit key runs the first load once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        refreshAdminContentScreen(context, scope, contentRepo, slides, announcements, priceLists, demarrer, catalogue, livres)
    }

    // Slides upload as soon as a file is picked. Cancelling the picker gives a null uri and leaves
    // busy and progress untouched.
    val slidePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // Both values are set on the click path before the coroutine starts, so the bar
            // appears at once, in its indeterminate form because progress is 0.
            busy.value = true
            uploadProgress.value = 0
            scope.launch {
                uploadImage(context, repo, uri, uploadProgress, busy, scope, contentRepo,
                    slides, announcements, priceLists, demarrer, catalogue, livres)
            }
        }
    }
    // Nothing happens unless both the picked uri and the target stored by pickDocument are
    // non-null.
    val documentPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val target = uploadTarget.value
        if (uri != null && target != null) {
            busy.value = true
            uploadProgress.value = 0
            scope.launch {
                uploadPdf(context, repo, uri, target, uploadProgress, busy, scope, contentRepo,
                    slides, announcements, priceLists, demarrer, catalogue, livres)
            }
        }
    }
    // This picker and the two book pickers below only store the Uri. The upload waits until the
    // matching publish button is pressed.
    val announcementImagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) pendingImageUri.value = uri
    }
    val livrePdfPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) pendingLivrePdfUri.value = uri
    }
    val livreCoverPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) pendingLivreCoverUri.value = uri
    }

    // Leaves edit mode and empties every announcement field and the pending image. It is called
    // after publishing and by the Annuler button.
    fun clearAnnouncementForm() {
        editingAnnouncement.value = null
        title.value = ""
        desc.value = ""
        buttonText.value = ""
        buttonAction.value = ""
        pendingImageUri.value = null
    }

    // The target must be stored before the picker is launched, because the result callback reads
    // uploadTarget. For example, pickDocument(UploadTarget("prix", country.name)) makes the next
    // picked PDF replace that country's price list.
    fun pickDocument(target: UploadTarget) {
        uploadTarget.value = target
        documentPicker.launch("application/pdf")
    }

    AdminScaffold(title = "Gestion du contenu", onBack = onBack) {
        if (busy.value) {
            // The repository may report no progress at all: the bar then stays indeterminate.
            if (uploadProgress.value in 1..99) {
                // A percent inside 1..99 gives a determinate bar. For example, onProgress(42)
                // shows 0.42f of the width, while 0 and 100 fall through to the indeterminate bar
                // below.
                LinearProgressIndicator(progress = { uploadProgress.value / 100f }, modifier = Modifier.fillMaxWidth())
            } else {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            Text("Envoi en cours...", style = MaterialTheme.typography.bodySmall, color = textSecondary)
        }

        AdminSection("Slides") {
            slides.value.forEach { slide ->
                AdminItemRow(slide.titre.ifBlank { "Slide ${slide.id}" }) {
                    DeleteButton("Supprimer le slide ${slide.id}") {
                        scope.launch {
                            deleteAdminSlide(repo, token, slide, context, scope, contentRepo,
                                slides, announcements, priceLists, demarrer, catalogue, livres)
                        }
                    }
                }
            }
            OutlinedButton(onClick = { slidePicker.launch("image/*") }, enabled = !busy.value) {
                Icon(Icons.Outlined.AddPhotoAlternate, null, Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text("Ajouter un slide")
            }
        }

        AdminSection("Documents") {
            // One row is built per entry of Countries.all. Its document is the first price list
            // whose pays equals that country's name, and the row shows "Aucun document" when none
            // matches.
            Countries.all.forEach { country ->
                val doc = priceLists.value.find { it.pays == country.name }
                DocumentRow("Liste des prix — ${country.name}", doc, !busy.value,
                    onUpload = { pickDocument(UploadTarget("prix", country.name)) },
                    onDelete = { item ->
                        scope.launch {
                            deleteAdminDocument(repo, token, item, context, scope, contentRepo,
                                slides, announcements, priceLists, demarrer, catalogue, livres)
                        }
                    })
            }
            // Each type key is paired with its state, so one loop builds both rows. The same key
            // becomes the UploadTarget type, with a null country.
            listOf("demarrer" to demarrer, "catalogue" to catalogue).forEach { (type, state) ->
                DocumentRow(if (type == "demarrer") "Démarrer" else "Catalogue", state.value, !busy.value,
                    onUpload = { pickDocument(UploadTarget(type, null)) },
                    onDelete = { item ->
                        scope.launch {
                            deleteAdminDocument(repo, token, item, context, scope, contentRepo,
                                slides, announcements, priceLists, demarrer, catalogue, livres)
                        }
                    })
            }
        }

        AdminSection("Annonces") {
            // Recomputed on each recomposition and captured by the click lambda, so
            // publishAnnouncement receives the mode in force at the moment of the click.
            val isEditing = editingAnnouncement.value != null
            AdminField(title, "Titre de l'annonce")
            AdminField(desc, "Description", singleLine = false)
            AdminField(buttonText, "Texte du bouton (En savoir plus)")
            AdminField(buttonAction, "Action du bouton (route ou lien)")
            // This button is not gated by busy, so a new image can be chosen while another action
            // runs.
            OutlinedButton(onClick = { announcementImagePicker.launch("image/*") }) {
                ChangeImageLabel(pendingImageUri)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Button(
                    onClick = {
                        if (title.value.isBlank()) {
                            // A blank title stops the click here, before busy is set or any
                            // request starts.
                            Toast.makeText(context, "Veuillez saisir un titre.", Toast.LENGTH_LONG).show()
                            return@Button
                        }
                        busy.value = true
                        scope.launch {
                            // Only the title is trimmed here. The description, button text and
                            // action are trimmed inside publishAnnouncement.
                            publishAnnouncement(context, repo, token, editingAnnouncement, title.value.trim(),
                                desc, buttonText, buttonAction, pendingImageUri, contentRepo, isEditing, busy,
                                scope, slides, announcements, priceLists, demarrer, catalogue, livres)
                            // Runs once publishAnnouncement has returned, whatever its result.
                            clearAnnouncementForm()
                        }
                    },
                    enabled = !busy.value,
                ) { PublishButtonLabel(isEditing) }
                if (isEditing) {
                    TextButton(onClick = { clearAnnouncementForm() }) { Text("Annuler") }
                }
            }
            announcements.value.forEach { item ->
                AdminItemRow(item.titre) {
                    // Copies the item into the form for editing. The pending image is cleared, so
                    // no image part is sent unless a new one is picked.
                    IconButton(onClick = {
                        editingAnnouncement.value = item
                        title.value = item.titre
                        desc.value = item.description
                        buttonText.value = item.buttonText
                        buttonAction.value = item.buttonAction
                        pendingImageUri.value = null
                    }) { Icon(Icons.Outlined.Edit, "Modifier ${item.titre}") }
                    DeleteButton("Supprimer ${item.titre}") {
                        scope.launch {
                            removeAnnouncement(context, repo, token, item, scope, contentRepo,
                                slides, announcements, priceLists, demarrer, catalogue, livres)
                        }
                    }
                }
            }
        }

        AdminSection("Livres numériques") {
            AdminField(livreTitle, "Titre du livre")
            OutlinedButton(onClick = { livrePdfPicker.launch("application/pdf") }) {
                // Builds a fresh PdfButtonContent on each composition and invokes it inside this
                // RowScope. Because it reads the Uri state, the label follows each new pick.
                PdfButtonContent(pendingLivrePdfUri)(this)
            }
            OutlinedButton(onClick = { livreCoverPicker.launch("image/*") }) {
                CoverButtonContent(pendingLivreCoverUri)(this)
            }
            Button(
                onClick = {
                    val pdfUri = pendingLivrePdfUri.value
                    if (pdfUri == null || livreTitle.value.isBlank()) {
                        Toast.makeText(context, "Veuillez saisir un titre et choisir le PDF.", Toast.LENGTH_LONG).show()
                        return@Button
                    }
                    busy.value = true
                    scope.launch {
                        publishLivre(context, repo, pdfUri, livreTitle.value.trim(), pendingLivreCoverUri, busy,
                            scope, contentRepo, slides, announcements, priceLists, demarrer, catalogue, livres)
                        // The book form is reset only after publishLivre has returned, whatever
                        // its outcome.
                        livreTitle.value = ""
                        pendingLivrePdfUri.value = null
                        pendingLivreCoverUri.value = null
                    }
                },
                enabled = !busy.value,
            ) { Text("Publier le livre") }
            livres.value.forEachIndexed { index, livre ->
                AdminItemRow(livre.titre) {
                    // The direction string goes as is to AdminRepository.moveLivre. Up is allowed
                    // when index > 0 and down when index < lastIndex. With three books, the first
                    // can only go down and the last only up. A lone book has both arrows disabled.
                    listOf("up" to (index > 0), "down" to (index < livres.value.lastIndex)).forEach { (direction, possible) ->
                        IconButton(
                            onClick = {
                                movingLivreId.value = livre.id
                                scope.launch {
                                    moveLivreAndRefresh(repo, token, livre, direction, context, movingLivreId, scope,
                                        contentRepo, slides, announcements, priceLists, demarrer, catalogue, livres)
                                }
                            },
                            enabled = possible && movingLivreId.value == null,
                        ) {
                            Icon(
                                if (direction == "up") Icons.Outlined.ArrowUpward else Icons.Outlined.ArrowDownward,
                                if (direction == "up") "Monter ${livre.titre}" else "Descendre ${livre.titre}",
                            )
                        }
                    }
                    DeleteButton("Supprimer ${livre.titre}") {
                        scope.launch {
                            deleteAdminLivre(repo, token, livre, context, scope, contentRepo,
                                slides, announcements, priceLists, demarrer, catalogue, livres)
                        }
                    }
                }
            }
        }

        AdminSection("Notification") {
            AdminField(notifTitre, "Titre de la notification")
            AdminField(notifMessage, "Message", singleLine = false)
            Button(
                onClick = {
                    if (notifTitre.value.isBlank() || notifMessage.value.isBlank()) {
                        Toast.makeText(context, "Veuillez saisir un titre et un message.", Toast.LENGTH_LONG).show()
                        return@Button
                    }
                    sending.value = true
                    scope.launch { sendAdminNotification(repo, token, context, notifTitre, notifMessage, sending) }
                },
                enabled = !sending.value,
            ) { Text("Envoyer la notification") }
        }
    }
}

@Composable
private fun DocumentRow(
    label: String,
    doc: Document?,
    enabled: Boolean,
    onUpload: () -> Unit,
    onDelete: (Document) -> Unit,
) {
    // The second line shows the document's titre, or its fichier name when titre is blank, or
    // "Aucun document" when there is none.
    AdminItemRow(label, if (doc != null) doc.titre.ifBlank { doc.fichier } else "Aucun document") {
        IconButton(onClick = onUpload, enabled = enabled) {
            Icon(Icons.Outlined.PictureAsPdf, "Téléverser $label")
        }
        // The delete button only appears once a document exists for this slot.
        if (doc != null) DeleteButton("Supprimer $label") { onDelete(doc) }
    }
}

@Composable
private fun DeleteButton(description: String, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        // Tinted with the theme's error colour to mark a destructive action.
        Icon(Icons.Outlined.Delete, description, tint = MaterialTheme.colorScheme.error)
    }
}

/** Reloads every list the content screen shows, from the server with the cache as fallback. */
internal fun refreshAdminContentScreen(
    context: Context,
    scope: CoroutineScope,
    contentRepo: ContentRepository,
    slidesState: MutableState<List<Slide>>,
    announcementsState: MutableState<List<Announcement>>,
    priceListsState: MutableState<List<Document>>,
    demarrerState: MutableState<Document?>,
    catalogueState: MutableState<Document?>,
    livresState: MutableState<List<Livre>>,
) {
    // Returns as soon as the coroutine is launched, so callers show their Toast before the lists
    // reload. The fetches then run one after another in this order, and each state is assigned as
    // soon as its own fetch returns.
    scope.launch {
        slidesState.value = contentRepo.fetchSlides()
        announcementsState.value = contentRepo.fetchAnnouncements()
        priceListsState.value = contentRepo.fetchPriceLists()
        demarrerState.value = contentRepo.fetchDocument("demarrer")
        catalogueState.value = contentRepo.fetchDocument("catalogue")
        // A new LivreRepository is built on each refresh from the given context.
        livresState.value = LivreRepository(context).fetchLivres()
    }
}

/** A picked file read through the ContentResolver: its display name, media type and bytes. */
private class PickedFile(val name: String, val type: String, val bytes: ByteArray) {
    /**
     * Wraps the bytes as a form-data part named field, carrying the display name as its file name
     * and type as its media type. For example, "fichier" with "tarifs.pdf" and "application/pdf".
     */
    fun part(field: String): MultipartBody.Part =
        MultipartBody.Part.createFormData(field, name, bytes.toRequestBody(type.toMediaType()))
}

/**
 * Runs on the IO dispatcher because it queries the resolver and reads the whole file into memory
 * before returning.
 */
private suspend fun readPickedFile(context: Context, uri: Uri, defaultType: String): PickedFile =
    withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        // The name comes from DISPLAY_NAME. If the query throws, returns no cursor or returns no
        // row, the Uri's last path segment is used, and then "fichier".
        val name = runCatching {
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
                if (c.moveToFirst()) c.getString(0) else null
            }
        }.getOrNull() ?: uri.lastPathSegment ?: "fichier"
        // An unopenable stream throws here. readError then turns it into "Lecture du fichier
        // impossible : fichier illisible".
        val bytes = resolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw IllegalStateException("fichier illisible")
        // The resolver's type wins. When getType returns null, the caller's default applies, for
        // example "application/pdf" for documents.
        PickedFile(name, resolver.getType(uri) ?: defaultType, bytes)
    }

/** Runs [block] with the picked files, or returns the reading error as the message to show. */
private inline fun readError(block: () -> String?): String? =
    try { block() } catch (e: Exception) { "Lecture du fichier impossible : ${e.message ?: "inconnue"}" }

/**
 * Reads the picked image (defaulting to image/jpeg) and sends it to AdminRepository.uploadSlide.
 * It returns null on success and a message otherwise. Because readError is inline, the suspending
 * calls in this block run in this function's coroutine, and any Exception they throw comes back
 * with the reading-error prefix.
 */
suspend fun uploadSlide(
    context: Context,
    repository: AdminRepository,
    uri: Uri,
    progress: AdminRepository.UploadProgressListener,
): String? = readError {
    val file = readPickedFile(context, uri, "image/jpeg")
    // The slide title is the file name up to its last dot: "promo.ete.jpg" becomes "promo.ete",
    // and a name with no dot is kept whole. The file goes in the "fichier" field.
    repository.uploadSlide(AdminSession.token.orEmpty(), file.name.substringBeforeLast('.'), 0, file.part("fichier"), progress)
}

/**
 * Reads the picked PDF and passes the slot's type and country to AdminRepository.uploadDocument.
 * It returns null on success and a message otherwise.
 */
suspend fun uploadDocument(
    context: Context,
    repository: AdminRepository,
    uri: Uri,
    type: String,
    pays: String?,
    progress: AdminRepository.UploadProgressListener,
): String? = readError {
    val file = readPickedFile(context, uri, "application/pdf")
    // Price lists send type "prix" with a country name. Démarrer and Catalogue send their own key
    // with a null pays.
    repository.uploadDocument(AdminSession.token.orEmpty(), type, pays, file.part("fichier"), progress)
}

/**
 * Sends the announcement fields and an optional image. With a null imageUri, nothing is read and a
 * null part is passed on.
 */
suspend fun uploadAnnouncement(
    context: Context,
    repo: AdminRepository,
    token: String,
    id: Int,
    title: String,
    message: String,
    buttonText: String,
    buttonAction: String,
    imageUri: Uri?,
): String? = readError {
    // The image, when given, goes in the "image" field, defaulting to image/jpeg.
    val image = imageUri?.let { readPickedFile(context, it, "image/jpeg").part("image") }
    repo.uploadAnnouncement(token, id, title, message, buttonText, buttonAction, image)
}

suspend fun uploadLivre(
    context: Context,
    repository: AdminRepository,
    pdfUri: Uri,
    coverUri: Uri?,
    title: String,
): String? = readError {
    // Both files are read fully before the request. A failure on either one returns the reading
    // message without calling the repository.
    val pdf = readPickedFile(context, pdfUri, "application/pdf").part("fichier")
    // The optional cover goes in the "couverture" field. The PDF goes in "fichier".
    val cover = coverUri?.let { readPickedFile(context, it, "image/jpeg").part("couverture") }
    repository.uploadLivre(AdminSession.token.orEmpty(), title, "", pdf, cover)
}

/** Document à téléverser. */
data class UploadTarget(val type: String, val pays: String?)

/**
 * Uploads a picked slide and then updates the screen. The listener copies each reported percent
 * into uploadProgress. Afterwards busy is cleared, a Toast shows the outcome, and every list is
 * reloaded whatever the result.
 */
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
    val progress = object : AdminRepository.UploadProgressListener {
        override fun onProgress(percent: Int) {
            uploadProgress.value = percent
        }
    }
    val err = uploadSlide(context, repository, uri, progress)
    /**
     * busy is cleared before the Toast, so the upload buttons re-enable on success and on failure
     * alike.
     */
    busy.value = false
    /**
     * Progress is left at 100, and the bar is already hidden because busy is false. The next pick
     * resets it to 0.
     */
    uploadProgress.value = 100
    Toast.makeText(
        context,
        if (err == null) "Slide publié" else "Échec de l'envoi : $err",
        Toast.LENGTH_LONG
    ).show()
    refreshAdminContentScreen(context, scope, contentRepository, slides, announcements, priceLists, demarrer, catalogue, livres)
}

/**
 * Same flow as uploadImage, but for a PDF. target.type and target.pays choose which document slot
 * the server replaces.
 */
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
    val progress = object : AdminRepository.UploadProgressListener {
        override fun onProgress(percent: Int) {
            uploadProgress.value = percent
        }
    }
    // An error string is returned instead of thrown, so the lines below always run.
    val err = uploadDocument(context, repository, uri, target.type, target.pays, progress)
    busy.value = false
    uploadProgress.value = 100
    Toast.makeText(
        context,
        if (err == null) "Document publié" else "Échec de l'envoi : $err",
        Toast.LENGTH_LONG
    ).show()
    refreshAdminContentScreen(context, scope, contentRepository, slides, announcements, priceLists, demarrer, catalogue, livres)
}

/**
 * Creates or updates an announcement, refreshes the cached list on success, clears busy, shows the
 * outcome and reloads every list. All of it runs in order on the caller's coroutine.
 */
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
    // A new announcement is sent with id 0. An edit sends the stored announcement's id. If that
    // state is null by now, the clock in milliseconds modulo 1 000 000 is used instead, so 5 123
    // 456 gives 123 456.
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
        buttonAction = buttonAction.value.trim(),
        imageUri = pendingImageUri.value,
    )
    // Only after a successful upload, the list is fetched again and saved to ContentCache. An
    // empty result leaves the cache unchanged.
    if (error == null) {
        val fresh = contentRepo.fetchAnnouncements()
        if (fresh.isNotEmpty()) ContentCache.saveAnnouncements(context, fresh)
    }
    // busy stays true until the extra fetch and cache save are done.
    busy.value = false
    Toast.makeText(
        context,
        if (error == null) (if (isEditing) "Annonce modifiée" else "Annonce publiée") else "Erreur : $error",
        Toast.LENGTH_LONG,
    ).show()
    refreshAdminContentScreen(
        context, scope, contentRepo,
        slidesState, announcementsState, priceListsState,
        demarrerState, catalogueState, livresState,
    )
}

/**
 * Removes the announcement from ContentCache first and then asks the server to delete it. The
 * cache change stays even if the server call fails.
 */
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
    // filterNot drops every cached entry with this id, so duplicates go as well.
    val current = ContentCache.getAnnouncements(context)
    ContentCache.saveAnnouncements(context, current.filterNot { it.id == item.id })
    // A non-null error yields "Annonce supprimée localement", because the cache has already been
    // rewritten.
    val error = repo.deleteAnnouncement(token.orEmpty(), item.id)
    Toast.makeText(
        context,
        if (error == null) "Annonce supprimée" else "Annonce supprimée localement",
        Toast.LENGTH_LONG,
    ).show()
    refreshAdminContentScreen(
        context, scope, contentRepo,
        slidesState, announcementsState, priceListsState,
        demarrerState, catalogueState, livresState,
    )
}

/**
 * Uploads the book PDF with its optional cover, clears busy, shows the outcome and reloads every
 * list whatever the result.
 */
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
    // The cover Uri is read from state now, so a cover picked before publishing counts.
    val err = uploadLivre(
        context,
        repository,
        pdfUri,
        pendingLivreCoverUri.value,
        title,
    )
    busy.value = false
    Toast.makeText(
        context,
        if (err == null) "Livre publié" else "Échec de l'envoi : $err",
        Toast.LENGTH_LONG,
    ).show()
    refreshAdminContentScreen(context, scope,
        contentRepository,
        slides,
        announcements,
        priceLists,
        demarrer,
        catalogue,
        livres,
    )
}

/**
 * Asks the server to move one book up or down. The lists are reloaded only on success. A failure
 * shows "Échec du classement" and keeps the current order on screen.
 */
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
    val error = repo.moveLivre(token.orEmpty(), livre.id, direction)
    // Cleared in both outcomes, so the arrows re-enable before the refresh or the error Toast.
    movingLivreId.value = null
    if (error == null) {
        refreshAdminContentScreen(
            context, scope, contentRepo,
            slidesState, announcementsState, priceListsState,
            demarrerState, catalogueState, livresState,
        )
    } else {
        Toast.makeText(context, "Échec du classement : $error", Toast.LENGTH_LONG).show()
    }
}

/**
 * Deletes a slide by id, shows the outcome and reloads every list even on failure.
 */
internal suspend fun deleteAdminSlide(
    repository: AdminRepository,
    token: String?,
    item: Slide,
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
    val err = repository.deleteSlide(token.orEmpty(), item.id)
    Toast.makeText(
        context,
        if (err == null) "Slide supprimé" else "Échec : $err",
        Toast.LENGTH_LONG,
    ).show()
    refreshAdminContentScreen(context, scope,
        contentRepository,
        slides,
        announcements,
        priceLists,
        demarrer,
        catalogue,
        livres,
    )
}

/**
 * Deletes the document by id, whichever slot it fills (price list, Démarrer or Catalogue), then
 * shows the outcome and reloads every list.
 */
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
    val err = repository.deleteDocument(token.orEmpty(), item.id)
    Toast.makeText(
        context,
        if (err == null) "Document supprimé" else "Échec : $err",
        Toast.LENGTH_LONG,
    ).show()
    refreshAdminContentScreen(context, scope,
        contentRepository,
        slides,
        announcements,
        priceLists,
        demarrer,
        catalogue,
        livres,
    )
}

/**
 * Deletes a book by id, shows the outcome and reloads every list even on failure.
 */
internal suspend fun deleteAdminLivre(
    repository: AdminRepository,
    token: String?,
    item: Livre,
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
    val err = repository.deleteLivre(token.orEmpty(), item.id)
    Toast.makeText(
        context,
        if (err == null) "Livre supprimé" else "Échec : $err",
        Toast.LENGTH_LONG,
    ).show()
    refreshAdminContentScreen(context, scope,
        contentRepository,
        slides,
        announcements,
        priceLists,
        demarrer,
        catalogue,
        livres,
    )
}

/**
 * Sends the trimmed title and message and then clears sending. The fields are emptied only on
 * success, so after a failure the text stays for another try. No list is reloaded, since
 * notifications are not shown on this screen.
 */
internal suspend fun sendAdminNotification(
    repository: AdminRepository,
    token: String?,
    context: Context,
    notifTitre: MutableState<String>,
    notifMessage: MutableState<String>,
    sending: MutableState<Boolean>,
) {
    val err = repository.sendNotification(token.orEmpty(), notifTitre.value.trim(), notifMessage.value.trim())
    sending.value = false
    Toast.makeText(
        context,
        if (err == null) "Notification envoyée" else "Échec de l'envoi : $err",
        Toast.LENGTH_LONG,
    ).show()
    if (err == null) {
        notifTitre.value = ""
        notifMessage.value = ""
    }
}

@Composable
internal fun RowScope.PublishButtonLabel(isEditing: Boolean) {
    // The RowScope receiver lets this label be used inside a Button's content lambda.
    Text(if (isEditing) "Mettre à jour" else "Publier")
}

/**
 * Shows the image icon with a label that reads "Changer l'image" once an image is pending.
 */
@Composable
internal fun RowScope.ChangeImageLabel(pendingImageUri: MutableState<Uri?>) {
    Icon(Icons.Outlined.AddPhotoAlternate, null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(6.dp))
    Text(
        if (pendingImageUri.value != null) "Changer l'image"
        else "Choisir l'image de couverture (optionnel)",
    )
}

/**
 * Holds the picked-PDF state. Invoking it emits an icon, a gap and a label that reads the state,
 * so the label changes once a PDF has been picked.
 */
class PdfButtonContent(private val pendingLivrePdfUri: MutableState<Uri?>) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Icon(Icons.Outlined.PictureAsPdf, null, Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text(if (pendingLivrePdfUri.value != null) "PDF sélectionné" else "Choisir le PDF")
    }
}

/**
 * Works like PdfButtonContent but for the optional cover. Its label reads "Couverture
 * sélectionnée" once a cover Uri is set.
 */
class CoverButtonContent(private val pendingLivreCoverUri: MutableState<Uri?>) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Icon(Icons.Outlined.AddPhotoAlternate, null, Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text(
            if (pendingLivreCoverUri.value != null) "Couverture sélectionnée"
            else "Choisir la couverture (optionnel)"
        )
    }
}
