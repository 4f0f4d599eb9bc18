/*
 * Shows a PDF chosen elsewhere as a horizontally paged viewer with pinch zoom, and lets the user
 * save or share it. PdfViewerScreen reads the document from SelectedDocument and resolves it to a
 * local file through DocumentFileCache. It counts the pages on the IO dispatcher and publishes the
 * result as a PdfState held in Compose state. PdfPage renders pages on demand into one
 * SnapshotStateMap of bitmaps keyed by page index; the screen evicts and recycles entries outside
 * the current page ±1, and BitmapCacheDisposable recycles the rest when the screen leaves
 * composition. When the file came from cache and a network is present, checkFreshness may swap in
 * a newer download, clearing the bitmap map before publishing the new Pages state.
 */
package com.talvizo.ui.screens.documents

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talvizo.data.content.ContentRepository
import com.talvizo.data.content.Document
import com.talvizo.data.content.DocumentFileCache
import com.talvizo.data.content.SelectedDocument
import com.talvizo.data.order.OrderPdfStorage
import com.talvizo.ui.components.ScreenTopBar
import com.talvizo.ui.theme.textSecondary
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Visionneuse du document choisi ([SelectedDocument]) : le PDF vient du cache disque
 * ([DocumentFileCache]) ou est téléchargé, puis ses pages sont rendues une à une.
 */
@Composable
fun PdfViewerScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read on every recomposition; the load effect and the cached flag are keyed on this value, so
    // a different document restarts loading.
    val doc = SelectedDocument.document
    // Not keyed on doc, so after a document change the previous Pages or Error stays shown until
    // the new load publishes; only the initial value is Loading.
    val state = remember { mutableStateOf<PdfState>(PdfState.Loading) }
    // Rendered bitmaps keyed by zero-based page index: filled by PdfPage, pruned by the eviction
    // effect, and emptied by the refresh callback and BitmapCacheDisposable.
    val cache = remember { mutableStateMapOf<Int, Bitmap>() }
    // True while a copy to Downloads runs; it disables the save button so a second tap cannot
    // start a parallel copy, and saveAndNotify resets it.
    val saving = remember { mutableStateOf(false) }
    // Only chooses the loading message. It is computed once per doc, so it does not change if the
    // file becomes cached during this load.
    val cached = remember(doc) { doc != null && DocumentFileCache.isCached(context, doc) }

    LaunchedEffect(doc) {
        if (doc == null) {
            state.value = PdfState.Error("Aucun document sélectionné")
            return@LaunchedEffect
        }
        // resolveDocument may download. The page count runs on IO and Pages is published before
        // the freshness check below, so a cached copy shows at once.
        val resolved = try {
            resolveDocument(context, doc).also { r ->
                state.value = PdfState.Pages(r.file, withContext(Dispatchers.IO) { countPagesOf(r) })
            }
        } catch (e: Exception) {
            // A cancelled load (another document was chosen) leaves the state to the new one.
            if (e is CancellationException) throw e
            // With a network the exception message is shown, or a generic one if it has none;
            // without a network the message says the document is not yet available offline.
            state.value = PdfState.Error(
                if (DocumentFileCache.hasNetwork(context)) e.message ?: "Impossible d'ouvrir le document"
                else "Pas de connexion internet : ce document n'est pas encore disponible hors ligne."
            )
            // resolved only exists on success, so returning here keeps the freshness check from
            // running after a failed load.
            return@LaunchedEffect
        }
        // Ouvert depuis le cache : une fois en ligne, on vérifie qu'il n'existe pas de version plus récente.
        if (resolved.fromCache && DocumentFileCache.hasNetwork(context)) {
            // Runs in the same effect coroutine, so it is cancelled together with the load when
            // doc changes.
            refreshPdfCache(context, doc, cache, state)
        }
    }

    // Keyed on Unit, so disposal happens only when the screen leaves composition, not when the
    // document changes.
    DisposableEffect(Unit) { BitmapCacheDisposable(cache) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        // ifBlank turns an empty or whitespace-only title into null, so the elvis falls back to
        // "Document".
        ScreenTopBar(title = doc?.titre?.ifBlank { null } ?: "Document", onBack = onBackClick) {
            // Save and share need a resolved file, so both actions are hidden during Loading and
            // Error.
            if (state.value is PdfState.Pages) {
                IconButton(
                    onClick = {
                        saving.value = true
                        // Main: the toast and the chooser that follow the IO work need the UI thread.
                        scope.launch(Dispatchers.Main) { saveAndNotify(context, state.value, saving) }
                    },
                    enabled = !saving.value
                ) {
                    Icon(Icons.Outlined.FileDownload, contentDescription = "Enregistrer")
                }
                // The state passed is the one current at tap time; sharePdf does its file work on
                // IO and comes back to Main for the toast or chooser.
                IconButton(onClick = { scope.launch(Dispatchers.Main) { sharePdf(context, state.value) } }) {
                    Icon(Icons.Outlined.Share, contentDescription = "Partager")
                }
            }
        }

        // current captures state.value once so the smart casts hold inside each branch.
        when (val current = state.value) {
            PdfState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator()
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = if (cached) "Ouverture du document..." else "Téléchargement du document...",
                        color = textSecondary,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            is PdfState.Error -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = current.message,
                        color = textSecondary,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Spacer(Modifier.height(16.dp))
                    Button(onClick = onBackClick) { Text("Retour") }
                }
            }

            is PdfState.Pages -> if (current.count == 0) {
                // A file with zero pages gets a message instead of an empty pager; the refresh
                // path also lands here when counting a new file fails, since it falls back to 0.
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(text = "Le document est vide.", color = textSecondary)
                }
            } else {
                val pagerState = rememberPagerState(pageCount = { current.count })
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                ) { page ->
                    PdfPagerPage(current, cache, page)
                }
                // Seules la page visible et ses voisines restent rendues en mémoire.
                LaunchedEffect(pagerState.currentPage) {
                    // With currentPage 4 the kept range is 3..5; at page 0 it is -1..1, and -1
                    // simply matches no key.
                    val keep = (pagerState.currentPage - 1)..(pagerState.currentPage + 1)
                    // Keys are copied to a list before removal so the map is not changed while
                    // being iterated; remove returns null for a missing key, so only present
                    // bitmaps are recycled.
                    cache.keys.toList().filter { it !in keep }.forEach { cache.remove(it)?.recycle() }
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surface)
                        .padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 100.dp),
                    horizontalArrangement = Arrangement.Center
                ) {
                    // The pager index is zero-based, so index 0 of a 12-page document shows "1 /
                    // 12".
                    Text(
                        text = "${pagerState.currentPage + 1} / ${current.count}",
                        color = textSecondary,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }
    }
}

/** Une page rendue à la demande puis gardée dans [cache] ; pincer zoome, glisser déplace la page zoomée. */
@Composable
private fun PdfPage(file: File, index: Int, cache: SnapshotStateMap<Int, Bitmap>) {
    // Reading the snapshot map here subscribes this page to its entry, so storing a rendered
    // bitmap or evicting it recomposes the page.
    val bitmap = cache[index]
    if (bitmap == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        // Keyed on index, so a recomposition while the spinner shows does not start a second
        // render; if the page leaves composition first, the effect is cancelled and nothing is
        // stored.
        LaunchedEffect(index) { cache[index] = withContext(Dispatchers.IO) { renderPageAsync(file, index) } }
        // Returning early keeps the zoom state below out of composition while no bitmap exists, so
        // a page rendered again after eviction starts at 1x with no offset.
        return
    }
    // These values are changed by detectZoomAndPan and read only inside graphicsLayer, so gestures
    // redraw the layer without recomposing the Image.
    val scale = remember { mutableStateOf(1f) }
    val offsetX = remember { mutableStateOf(0f) }
    val offsetY = remember { mutableStateOf(0f) }
    Image(
        bitmap = bitmap.asImageBitmap(),
        contentDescription = "Page ${index + 1}",
        contentScale = ContentScale.Fit,
        modifier = Modifier
            .fillMaxSize()
            .clipToBounds()
            .pointerInput(Unit) { awaitEachGesture { detectZoomAndPan(scale, offsetX, offsetY) } }
            .graphicsLayer {
                // The layer scales about its centre by default, and the offsets in pixels shift
                // the scaled page.
                scaleX = scale.value
                scaleY = scale.value
                translationX = offsetX.value
                translationY = offsetY.value
            }
    )
}

/**
 * En ligne, redemande au serveur la version courante de [doc] ; si elle a changé, la télécharge
 * et la passe à [onNewer]. Hors ligne ou en cas d'échec, le document affiché reste.
 */
private suspend fun checkFreshness(context: Context, doc: Document, onNewer: suspend (Document, File) -> Unit) {
    if (!DocumentFileCache.hasNetwork(context)) return
    // A null result from the lookup by type and country keeps the shown file; a latest version
    // already in the cache counts as nothing new.
    val latest = ContentRepository(context).fetchDocument(doc.type, doc.pays) ?: return
    if (DocumentFileCache.isCached(context, latest)) return
    // A failed download ends the check silently, leaving the current Pages state in place.
    val resolved = try { DocumentFileCache.resolve(context, latest) } catch (_: Exception) { return }
    // Only a freshly downloaded file is handed to onNewer; a result served from the cache is
    // ignored.
    if (!resolved.fromCache) onNewer(latest, resolved.file)
}

/**
 * Used both for the first load, through countPagesOf, and for the refreshed file.
 */
private suspend fun pageCountOf(file: File) = countPages(file)

/**
 * Only the bitmap is kept; it goes into the shared map and is recycled on eviction or disposal.
 */
private suspend fun renderPage(file: File, index: Int): Bitmap = renderedPage(file, index).bitmap

/**
 * State machine for the PDF viewer.
 * - [Loading]   → show spinner
 * - [Pages]     → show the pages of [Pages.file]
 * - [Error]     → show message
 */
internal sealed class PdfState {
    /**
     * Only the initial value; the shown code afterwards sets only Pages or Error.
     */
    object Loading : PdfState()
    /**
     * count may be 0, which the screen shows as an empty document.
     */
    data class Pages(val file: File, val count: Int) : PdfState()
    data class Error(val message: String) : PdfState()
}

@Composable
private fun PagerScope.PdfPagerPage(
    state: PdfState,
    cache: SnapshotStateMap<Int, Bitmap>,
    page: Int,
) {
    // The cast holds because the pager is composed only in the Pages branch, which passes that
    // very state.
    val s = state as PdfState.Pages
    PdfPage(s.file, page, cache)
}

private suspend fun countPagesOf(r: DocumentFileCache.Resolved) = pageCountOf(r.file)

private suspend fun resolveDocument(context: Context, doc: Document) =
    DocumentFileCache.resolve(context, doc)

private suspend fun refreshPdfCache(
    context: Context,
    doc: Document,
    cache: SnapshotStateMap<Int, Bitmap>,
    state: MutableState<PdfState>,
) {
    // Clearing the map drops the old file's bitmaps so pages re-render from the new file; a new
    // file whose pages cannot be counted is shown as empty.
    checkFreshness(context, doc) { _, file ->
        cache.clear()
        val count = try { pageCountOf(file) } catch (_: Exception) { 0 }
        // The new Pages changes the file that PdfPage renders from and that save and share read.
        state.value = PdfState.Pages(file, count)
    }
}

private suspend fun renderPageAsync(file: File, index: Int) = renderPage(file, index)

private suspend fun saveAndNotify(
    context: Context,
    state: PdfState,
    saving: MutableState<Boolean>,
) {
    // The copy runs on IO; the flag reset and the toast run afterwards on the caller's Main
    // dispatcher.
    val ok = withContext(Dispatchers.IO) { savePdfToDownloads(context, state) }
    // Reset whether or not the save succeeded, which re-enables the button.
    saving.value = false
    Toast.makeText(
        context,
        if (ok) "Document enregistré dans Téléchargements" else "Échec de l'enregistrement",
        Toast.LENGTH_SHORT,
    ).show()
}

/** Copy the shown PDF to Downloads; returns whether it was saved. */
private suspend fun savePdfToDownloads(context: Context, state: PdfState): Boolean {
    // Any failure gives false: a state other than Pages, a read error, or a null result from the
    // storage call.
    return try {
        val bytes = (state as PdfState.Pages).file.readBytes()
        // The smart cast from the line above allows state.file; a cached file abc.pdf is saved as
        // Doc-abc.pdf.
        val name = "Doc-${state.file.nameWithoutExtension}.pdf"
        OrderPdfStorage.saveToDownloads(context, bytes, name) != null
    } catch (_: Exception) {
        false
    }
}

/** Share the PDF bytes via the system share sheet. */
private suspend fun sharePdf(context: Context, state: PdfState) {
    // Writing the bytes to a shareable file runs on IO; null means that step failed.
    val uri = withContext(Dispatchers.IO) { shareableUri(state, context) }
    if (uri == null) {
        Toast.makeText(context, "Échec du partage", Toast.LENGTH_SHORT).show()
        return
    }
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "application/pdf"
        putExtra(Intent.EXTRA_STREAM, uri)
        // The receiving app gets read access to the URI only through this grant.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(send, "Partager le document"))
}

private suspend fun shareableUri(state: PdfState, context: Context): Uri? =
    try {
        // Reads the whole PDF into memory and uses the same Doc- name as the saved copy.
        val bytes = (state as PdfState.Pages).file.readBytes()
        val name = "Doc-${state.file.nameWithoutExtension}.pdf"
        OrderPdfStorage.shareableFile(context, bytes, name)
    } catch (_: Exception) {
        // Any failure, including a state other than Pages, leads sharePdf to show its failure
        // toast.
        null
    }

/**
 * Disposable effect result that recycles all bitmaps in the provided cache and then
 * clears the cache when disposed.
 */
internal class BitmapCacheDisposable<K>(
    private val cache: SnapshotStateMap<K, Bitmap>
) : DisposableEffectResult {
    /**
     * Recycles before clearing, because clear alone only drops the references to the bitmaps.
     */
    override fun dispose() {
        cache.values.forEach { it.recycle() }
        cache.clear()
    }
}

/**
 * Custom zoom/pan detector. The scale is kept between 1x and 5x, panning only
 * applies while zoomed in, and reaching the 1x boundary resets the view
 * (scale=1, no offset). Ends once no pointer is pressed anymore.
 */
internal suspend fun AwaitPointerEventScope.detectZoomAndPan(
    scale: MutableState<Float>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>
) {
    // requireUnconsumed = false lets the gesture start even when another handler has already
    // consumed the down event.
    awaitFirstDown(requireUnconsumed = false)
    while (true) {
        val event = awaitPointerEvent()
        val zoomChange = event.calculateZoom()
        val panChange = event.calculatePan()
        // The scale is checked before this event's zoom is applied; a drag at 1x is left
        // unconsumed, so other handlers such as the pager's swipe still receive it.
        val isPanning = scale.value > 1f
        if (zoomChange != 1f || (isPanning && panChange != Offset.Zero)) {
            event.changes.forEach { it.consume() }
            // For example, scale 4 with zoomChange 1.5 gives 6, clamped to 5; scale 1.2 with
            // zoomChange 0.8 gives 0.96, clamped to 1, which resets the view.
            val newScale = (scale.value * zoomChange).coerceIn(1f, 5f)
            if (newScale > 1f) {
                scale.value = newScale
                // Zoom and pan apply in the same event, so a pinch whose centroid moves also
                // shifts the page.
                offsetX.value = offsetX.value + panChange.x
                offsetY.value = offsetY.value + panChange.y
            } else {
                scale.value = 1f
                offsetX.value = 0f
                offsetY.value = 0f
            }
        }
        // Ends once every pointer is up; awaitEachGesture then waits for the next first down.
        if (event.changes.all { !it.pressed }) break
    }
}
