/*
 * Shows a book's PDF in Compose. A load effect resolves the file through the repository, counts
 * its pages and extracts its links off the main thread, then publishes a Pages state that drives a
 * horizontal pager. Each pager page renders its bitmap on demand into a shared snapshot map keyed
 * by page index, and a second effect trims that map to the current page and its neighbours,
 * recycling the bitmaps it evicts. A rendered page gets pinch zoom and pan through a graphics
 * layer. A tap is mapped back through the zoom, pan, fit and render scales into PDF page units to
 * find the link under it, which either opens an external viewer or scrolls the pager. Top-level
 * suspend wrappers expose the same helpers, and zoomOrTap is a second gesture loop that clamps the
 * zoom.
 */
package com.talvizo.ui.screens.documents

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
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
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talvizo.data.content.Livre
import com.talvizo.data.content.LivreRepository
import com.talvizo.data.content.PdfLinkTarget
import com.talvizo.ui.theme.textSecondary
import java.io.File
import kotlin.math.min
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.runtime.DisposableEffectResult
import com.talvizo.data.content.PdfLinkExtractor
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Lecteur de livre intégré : affiche les pages du PDF via [PdfRenderer] et gère
 * ses liens (adresses externes et liens vers une autre page du livre).
 */
@Composable
fun LivreReaderScreen(livre: Livre, onBackClick: () -> Unit) {
    // The context is used both to build the repository and to start link intents and toasts.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { LivreRepository(context) }
    var state by remember { mutableStateOf<LivrePdfState>(LivrePdfState.Loading) }
    // This is a snapshot map, so a LivrePdfPage that reads a missing index recomposes as soon as
    // that index is filled. Keys are zero-based page indices, and the map is shared by every pager
    // page and by the trim effect.
    val pageCache = remember { mutableStateMapOf<Int, PdfPageRender>() }

    // Keyed on livre.id, so picking another book cancels a running load and starts again. The
    // cache is emptied first so the old book's pages are not shown under the same indices.
    LaunchedEffect(livre.id) {
        pageCache.clear()
        state = LivrePdfState.Loading
        state = try {
            // The three IO steps run in order: the file must exist before it can be counted, and
            // the count decides whether links are extracted.
            val file = withContext(Dispatchers.IO) { resolvePdfFile(repo, livre) }
            val count = withContext(Dispatchers.IO) { pageCountOfLivre(file) }
            // An empty book skips extraction and gets an empty link map; the Pages branch then
            // shows the empty-book message.
            val links = if (count > 0) {
                withContext(Dispatchers.IO) { extractLinks(file) }
            } else emptyMap()
            LivrePdfState.Pages(file = file, count = count, links = links)
        } catch (e: Exception) {
            // A cancelled load (another book was chosen) leaves the state to the new one.
            if (e is CancellationException) throw e
            // A failure in resolving, counting or extracting becomes an Error state carrying the
            // exception message, or the fixed text when the message is null.
            LivrePdfState.Error(e.message ?: "Impossible d'ouvrir le livre")
        }
    }

    // With the Unit key this runs once, when the screen leaves composition, and recycles every
    // bitmap still in the cache.
    DisposableEffect(Unit) {
        onDispose {
            pageCache.values.forEach { it.bitmap.recycle() }
            pageCache.clear()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBackClick) {
                Icon(Icons.Default.ArrowBack, contentDescription = "Retour")
            }
            Text(
                text = livre.titre,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                style = MaterialTheme.typography.titleLarge
            )
        }

        // Binding state to a local lets the Error and Pages branches smart-cast and read their
        // fields.
        when (val current = state) {
            LivrePdfState.Loading -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator()
                        Spacer(Modifier.height(12.dp))
                        Text(
                            text = "Chargement du livre...",
                            color = textSecondary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }

            is LivrePdfState.Error -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(
                        modifier = Modifier.padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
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
            }

            is LivrePdfState.Pages -> {
                if (current.count == 0) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(text = "Le livre est vide.", color = textSecondary)
                    }
                } else {
                    val pagerState = rememberPagerState(pageCount = { current.count })

                    // weight(1f) gives the pager the height left between the title bar and the
                    // page counter.
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                    ) { pageIndex ->
                        LivrePdfPage(
                            file = current.file,
                            index = pageIndex,
                            cache = pageCache,
                            links = current.links[pageIndex].orEmpty(),
                            onLinkTap = { target -> openLink(context, target) },
                            onPageLink = { page ->
                                scope.launch { pagerState.animateScrollToPage(page) }
                            }
                        )
                    }

                    // Évite d'accumuler en mémoire plus d'une poignée de pages
                    // rendues : on ne garde que la page visible + voisines.
                    LaunchedEffect(pagerState.currentPage) {
                        // Example: on page 5 the kept range is 4..6. Keys are copied to a list
                        // first so the map is not changed while it is being iterated. A page
                        // evicted here is rendered again if the user swipes back to it.
                        val keepRange = (pagerState.currentPage - 1)..(pagerState.currentPage + 1)
                        pageCache.keys.toList().forEach { index ->
                            if (index !in keepRange) {
                                // remove returns null when the key is already gone, so nothing is
                                // recycled twice.
                                pageCache.remove(index)?.bitmap?.recycle()
                            }
                        }
                    }

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.surface)
                            .padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 100.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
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
}

/**
 * Affiche une page du PDF, rendue à la demande et conservée dans [cache].
 * Les liens externes passent par [onLinkTap], les liens vers une autre page
 * par [onPageLink].
 */
@Composable
private fun LivrePdfPage(
    file: File,
    index: Int,
    cache: SnapshotStateMap<Int, PdfPageRender>,
    links: List<PdfLinkTarget>,
    onLinkTap: (PdfLinkTarget) -> Unit,
    onPageLink: (Int) -> Unit
) {
    // Reading the snapshot map subscribes this composable, so storing the rendered page later
    // swaps the spinner for the zoomable page.
    val rendered = cache[index]
    if (rendered != null) {
        LivreZoomablePage(
            bitmap = rendered.bitmap,
            renderScale = rendered.renderScale,
            links = links,
            onLinkTap = { target ->
                if (target.uri != null) onLinkTap(target)
                else target.destinationPage?.let { onPageLink(it) }
            }
        )
    } else {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        // Keyed on index. If this page leaves composition before rendering ends, the effect is
        // cancelled and the result is not stored.
        LaunchedEffect(index) {
            val loaded = withContext(Dispatchers.IO) { renderLivrePage(file, index) }
            cache[index] = loaded
        }
    }
}

/**
 * Page zoomable : un pinch à deux doigts zoome et déplace la page, un tap
 * simple active le lien situé sous le doigt. Les gestes à un doigt ne sont pas
 * consommés, ce qui laisse le pager parent changer de page.
 */
@Composable
private fun LivreZoomablePage(
    bitmap: Bitmap,
    renderScale: Float,
    links: List<PdfLinkTarget>,
    onLinkTap: (PdfLinkTarget) -> Unit
) {
    // Zoom and pan state is remembered per page. A scale of 1 with zero offsets is the fitted
    // view.
    var scale by remember { mutableStateOf(1f) }
    var offsetX by remember { mutableStateOf(0f) }
    var offsetY by remember { mutableStateOf(0f) }
    // These sizes stay 0 until the first measurement; hitTest returns null while they are 0.
    var viewWidth by remember { mutableStateOf(0) }
    var viewHeight by remember { mutableStateOf(0) }
    val density = LocalDensity.current
    // TAP_SLOP_DP is read as dp and converted here, so the slop scales with screen density.
    val tapSlopPx = with(density) { TAP_SLOP_DP.dp.toPx() }

    val modifier = Modifier
        .fillMaxSize()
        .clipToBounds()
        .onSizeChanged { size ->
            viewWidth = size.width
            viewHeight = size.height
        }
        .pointerInput(links) {
            awaitEachGesture {
                // requireUnconsumed = false lets the gesture start even if another handler already
                // consumed the down event.
                val down = awaitFirstDown(requireUnconsumed = false)
                var isTap = true
                do {
                    val event = awaitPointerEvent()
                    // Two or more pressed pointers make a pinch. Each event multiplies the scale
                    // by its zoom factor and adds its pan, and nothing clamps the scale here.
                    if (event.changes.count { it.pressed } >= 2) {
                        // Pinch : zoom et déplacement, consommés pour ne pas changer de page
                        isTap = false
                        val pan = event.calculatePan()
                        scale *= event.calculateZoom()
                        offsetX += pan.x
                        offsetY += pan.y
                        // Consuming the changes stops the parent pager from reading the pinch as a
                        // swipe.
                        event.changes.forEach { it.consume() }
                    } else if ((event.changes.first().position - down.position).getDistance() > tapSlopPx) {
                        isTap = false
                    }
                } while (event.changes.any { it.pressed })

                // The link lookup uses the down position, not the position where the finger was
                // lifted.
                if (isTap) {
                    hitTest(
                        links = links,
                        bitmap = bitmap,
                        renderScale = renderScale,
                        viewWidth = viewWidth,
                        viewHeight = viewHeight,
                        scale = scale,
                        offsetX = offsetX,
                        offsetY = offsetY,
                        x = down.position.x,
                        y = down.position.y
                    )?.let(onLinkTap)
                }
            }
        }
        .graphicsLayer {
            // The graphics layer scales about the view centre by default; hitTest inverts exactly
            // this transform.
            this.scaleX = scale
            this.scaleY = scale
            this.translationX = offsetX
            this.translationY = offsetY
        }

    Surface(color = MaterialTheme.colorScheme.surfaceVariant) {
        // ContentScale.Fit letterboxes the bitmap inside the view, which creates the insets that
        // hitTest subtracts.
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = null,
            modifier = modifier,
            contentScale = ContentScale.Fit
        )
    }
}

/**
 * Retrouve le lien situé sous le point ([x], [y]) de la vue, ou null.
 */
private fun hitTest(
    links: List<PdfLinkTarget>,
    bitmap: Bitmap,
    renderScale: Float,
    viewWidth: Int,
    viewHeight: Int,
    scale: Float,
    offsetX: Float,
    offsetY: Float,
    x: Float,
    y: Float
): PdfLinkTarget? {
    // With no links there is nothing to hit. Before the view is measured, fitScale would be zero
    // and break the divisions below.
    if (links.isEmpty() || viewWidth <= 0 || viewHeight <= 0) return null

    val bitmapWidth = bitmap.width.toFloat()
    val bitmapHeight = bitmap.height.toFloat()
    // Worked example: a 600×800 page rendered at renderScale 2.5 gives a 1500×2000 bitmap. In a
    // 1000×1600 view, fitScale = min(0.667, 0.8) = 0.667, so it is shown at 1000×1333 with
    // topInset ≈ 133. A tap at (500, 800) with scale 1 and no offset maps to pageX = 500 / 0.667 /
    // 2.5 = 300 and pageY = (800 − 133) / 0.667 / 2.5 = 400, which is the page centre in page units.
    val fitScale = min(viewWidth / bitmapWidth, viewHeight / bitmapHeight)
    val displayedWidth = bitmapWidth * fitScale
    val displayedHeight = bitmapHeight * fitScale
    val leftInset = (viewWidth - displayedWidth) / 2f
    val topInset = (viewHeight - displayedHeight) / 2f

    // Inverse le zoom (centré sur le milieu de la vue) et la translation du
    // graphicsLayer pour retomber sur les coordonnées du bitmap affiché,
    // avant de retirer l'offset de bordure et l'échelle de fit.
    val centerX = viewWidth / 2f
    val centerY = viewHeight / 2f
    // This inverts screen = centre + (p − centre) × scale + offset. Example: view width 1000,
    // scale 2, no offset, tap at x = 700 gives unscaledX = 500 + 200 / 2 = 600.
    val unscaledX = centerX + (x - centerX - offsetX) / scale
    val unscaledY = centerY + (y - centerY - offsetY) / scale
    val pageX = (unscaledX - leftInset) / fitScale / renderScale
    val pageY = (unscaledY - topInset) / fitScale / renderScale
    // Bounds are inclusive, so a tap exactly on an edge matches. When rects overlap, the first one
    // in list order wins.
    return links.firstOrNull { link ->
        pageX >= link.rect.left && pageX <= link.rect.right
            && pageY >= link.rect.top && pageY <= link.rect.bottom
    }
}

/**
 * Opens a descriptor and renderer just to read the page count; use closes both, even on failure.
 */
private fun pageCountOfLivre(file: File): Int {
    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
        return PdfRenderer(fd).use { renderer -> renderer.pageCount }
    }
}

/**
 * Each call reopens the file and its own renderer. Pages rendered at the same time on the IO
 * dispatcher therefore never share one renderer.
 */
private fun renderLivrePage(file: File, index: Int): PdfPageRender {
    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
        return PdfRenderer(fd).use { renderer ->
            renderer.openPage(index).use { page ->
                // Rendu à ~2000px sur le grand bord (jamais en dessous de
                // l'échelle native) pour que le texte reste net au zoom.
                val renderScale = maxOf(1f, RENDER_LONG_EDGE.toFloat() / maxOf(page.width, page.height))
                // Truncation could give 0 for a tiny page, and createBitmap rejects zero
                // dimensions.
                val targetWidth = (page.width * renderScale).toInt().coerceAtLeast(1)
                val targetHeight = (page.height * renderScale).toInt().coerceAtLeast(1)

                val bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
                // The white fill means areas the page does not paint show white instead of
                // transparent.
                bitmap.eraseColor(android.graphics.Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

                return PdfPageRender(bitmap, renderScale)
            }
        }
    }
}

/**
 * Target length in bitmap pixels for the longer edge of a rendered page.
 */
private const val RENDER_LONG_EDGE = 2000
/**
 * Tap tolerance in dp, converted to pixels with the current density.
 */
private const val TAP_SLOP_DP = 24f

private fun openLink(context: android.content.Context, target: PdfLinkTarget) {
    // Links to a page inside the book have no URI; a null or blank URI opens nothing.
    val uri = target.uri ?: return
    if (uri.isBlank()) return
    try {
        val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri))
            .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // No installed app handles the URI, so the user gets a short message instead of a crash.
        Toast.makeText(context, "Aucune application ne peut ouvrir ce lien", Toast.LENGTH_SHORT).show()
    } catch (e: SecurityException) {
        Toast.makeText(context, "Ouverture du lien refusée", Toast.LENGTH_SHORT).show()
    }
}

/** États de chargement du PDF. */
private sealed class LivrePdfState {
    /**
     * Shown while a book is resolved, counted and scanned for links.
     */
    object Loading : LivrePdfState()
    /**
     * count may be 0. links maps zero-based page indices to the targets on that page.
     */
    data class Pages(val file: File, val count: Int, val links: Map<Int, List<PdfLinkTarget>>) : LivrePdfState()
    data class Error(val message: String) : LivrePdfState()
}

/**
 * renderScale converts bitmap pixels back to PDF page units: page unit = pixel / renderScale.
 */
data class PdfPageRender(val bitmap: Bitmap, val renderScale: Float)

/**
 * Does the same cleanup as the screen's onDispose block: recycles every cached bitmap, then
 * empties the map.
 */
class CacheDisposable(private val cache: SnapshotStateMap<Int, PdfPageRender>) : DisposableEffectResult {
    override fun dispose() {
        cache.values.forEach { it.bitmap.recycle() }
        cache.clear()
    }
}

/**
 * These wrappers call the blocking helpers directly and do not switch dispatcher, so callers
 * choose the thread.
 */
suspend fun countPages(file: File) = pageCountOfLivre(file)

suspend fun renderedPage(file: File, index: Int) = renderLivrePage(file, index)

suspend fun resolvePdfFile(repository: LivreRepository, livre: Livre) = repository.resolvePdf(livre)

suspend fun extractLinks(file: File) = PdfLinkExtractor.extract(file)

/**
 * Jumps straight to the target page, unlike the animated scroll used for page links on screen.
 */
suspend fun scrollPagerToPage(pagerState: PagerState, target: Int) { pagerState.scrollToPage(target) }

/**
 * Handles one gesture using state held in MutableState holders. Zoom is clamped to 1..5, falling
 * back to 1 resets the offsets, panning counts only while zoomed in, and a link fires on release
 * only for a tap on an unzoomed page.
 */
suspend fun AwaitPointerEventScope.zoomOrTap(tapSlop: Float, onLinkTap: (PdfLinkTarget) -> Unit, scale: MutableState<Float>, offsetX: MutableState<Float>, offsetY: MutableState<Float>, links: List<PdfLinkTarget>, bitmap: Bitmap, renderScale: Float, viewWidth: MutableState<Int>, viewHeight: MutableState<Int>) {
        val down = awaitFirstDown(requireUnconsumed = false)
        var lastPosition = down.position
        // Stays a tap only while the pointer neither zooms, pans a zoomed page nor moves past the slop
        var isTap = true
        var event = awaitPointerEvent()
        while (true) {
            // Tracks the first pointer's latest position; it is used both for the slop check and
            // for the final hit test.
            event.changes.firstOrNull()?.let { lastPosition = it.position }
            val zoomChange = event.calculateZoom()
            val panChange = event.calculatePan()
            // At rest, a one-finger drag is neither consumed nor applied, so the pager can still
            // swipe.
            val atRest = scale.value <= 1f
            // A single-pointer event reports a zoom of exactly 1, so it enters this branch only
            // when the page is zoomed in and being panned.
            if (zoomChange != 1f || (!atRest && panChange != Offset.Zero)) {
                isTap = false
                event.changes.forEach { it.consume() }
                // Example: scale 4 × 1.5 = 6 is clamped to 5. Scale 1.1 × 0.8 = 0.88 is clamped to
                // 1, which takes the reset branch.
                val newScale = (scale.value * zoomChange).coerceIn(1f, 5f)
                if (newScale > 1f) {
                    scale.value = newScale
                    offsetX.value = offsetX.value + panChange.x
                    offsetY.value = offsetY.value + panChange.y
                } else {
                    scale.value = 1f; offsetX.value = 0f; offsetY.value = 0f
                }
            } else if ((lastPosition - down.position).getDistance() > tapSlop) {
                isTap = false
            }
            if (event.changes.any { it.pressed }) {
                event = awaitPointerEvent()
            } else {
                // The 1.01 tolerance allows taps on a page left barely above fit. The hit test
                // uses the release position, unlike LivreZoomablePage, which uses the down
                // position.
                if (isTap && scale.value <= 1.01f) {
                    val target = hitTest(links, bitmap, renderScale, viewWidth.value, viewHeight.value, scale.value, offsetX.value, offsetY.value, lastPosition.x, lastPosition.y)
                    target?.let(onLinkTap)
                }
                // Returns after a single gesture; the caller has to invoke it again for the next
                // one.
                return
            }
        }
    }
