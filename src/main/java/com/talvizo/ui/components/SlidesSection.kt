/*
 * Shows a header with the current date and time, a share button, and an auto-scrolling image
 * carousel of slides. One launched effect loads the slides once and then refreshes a timestamp
 * every second, and the date and time labels are recomputed from that timestamp. A second effect,
 * keyed on the pager's page count, moves the pager forward every four seconds once at least two
 * slides are present. The pager's page count reads the slides state, so the carousel, its dots and
 * the auto-scroll all follow the loaded list.
 */
package com.talvizo.ui.components

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.talvizo.data.content.ContentRepository
import com.talvizo.data.content.Slide
import com.talvizo.ui.icons.ThinIcons
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/** Ratio largeur/hauteur de la couverture Facebook (851 × 315) utilisé pour
 *  le format du carrousel des slides. */
private const val FB_COVER_RATIO = 851f / 315f

@Composable
fun SlidesSection() {
    val context = LocalContext.current
    // Starts empty, so the carousel stays hidden until fetchSlides returns. The list is replaced
    // in one assignment and never changed in place.
    var slides by remember { mutableStateOf(listOf<Slide>()) }
    // The lambda reads slides each time it runs, so the page count follows the list after loading
    // without recreating the pager state.
    val pagerState = rememberPagerState(pageCount = { slides.size })
    // Both the date and time labels are keyed on this value, so each tick recomputes them.
    var now by remember { mutableStateOf(System.currentTimeMillis()) }

    // Charge les slides une fois. L'heure continue de défiler via un tick.
    LaunchedEffect(Unit) {
        // The clock loop below starts only after this call returns, so a slow fetch also holds the
        // displayed time at its first value.
        slides = ContentRepository(context).fetchSlides()
        // Loops until the composable leaves composition, which cancels the effect while it is
        // suspended in delay.
        while (true) {
            delay(1000)
            now = System.currentTimeMillis()
        }
    }

    // Auto-défilement du carrousel : 4 s entre chaque slide (uniquement si >1)
    LaunchedEffect(pagerState.pageCount) {
        // The key changes from 0 to the real count once slides load, which restarts this effect.
        // With 0 or 1 slide it returns at once, so the first run, made before loading, does
        // nothing.
        if (slides.size <= 1) return@LaunchedEffect
        while (true) {
            delay(4000)
            // The modulo wraps the last page back to the first: with 3 slides, page 2 goes to (2 +
            // 1) % 3 = 0. A manual swipe changes currentPage, so the next automatic step continues
            // from the page the user chose.
            pagerState.animateScrollToPage((pagerState.currentPage + 1) % pagerState.pageCount)
        }
    }

    // Date & heure du jour
    val rawDate = remember(now) {
        // The French pattern produces lowercase weekday and month names, which is why the next
        // step capitalizes the first character.
        SimpleDateFormat("EEEE d MMMM yyyy", Locale.FRENCH).format(Date(now))
    }
    val dateLabel = remember(rawDate) {
        // Only the first character changes. Keying on rawDate keeps the result until the formatted
        // day text changes.
        rawDate.replaceFirstChar { it.uppercase(Locale.ROOT) }
    }
    // Uses the 24-hour format. Although now ticks every second, this text only differs once per
    // minute.
    val timeLabel = remember(now) { SimpleDateFormat("HH:mm", Locale.FRENCH).format(Date(now)) }

    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {

        // === Bandeau Date, puis Heure + Bouton Partager sur la même ligne ===
        Text(dateLabel, style = MaterialTheme.typography.labelMedium, color = textSecondary)
        Spacer(Modifier.height(2.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Icon(ThinIcons.clock, null, modifier = Modifier.size(18.dp),
                 tint = MaterialTheme.colorScheme.onSurface)
            Spacer(Modifier.size(6.dp))
            Text(timeLabel, style = MaterialTheme.typography.displaySmall,
                 fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)

            // The weighted spacer takes all remaining width, which pushes the share button to the
            // right edge of the row.
            Spacer(Modifier.weight(1f))

            Button(
                onClick = {
                    val shareText = """👋 *Hello !*

Tu cherches une application simple et efficace pour gérer ton business *NeoLife* ?

✅ *TalviZo* te permet de :
• Consulter le *catalogue* et les *listes de prix*
• Passer tes *commandes* en quelques clics
• Gérer tes *inscriptions* de nouveaux distributeurs
• Suivre tes *statistiques* en temps réel

🚀 *Télécharge l'app maintenant :*
https://app.sample-store.example

Rejoins la communauté *NeoLife* et développe ton business partout en Afrique ! 🌟"""
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        // The plain-text MIME type limits the chooser to apps that accept text.
                        // The chooser wrapper makes the user pick a target on every share.
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, shareText)
                    }
                    context.startActivity(Intent.createChooser(intent, "Partager TalviZo"))
                },
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = greenPrimary,
                    contentColor = Color.White
                ),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
            ) {
                Icon(ThinIcons.shareOutline, contentDescription = null, modifier = Modifier.size(14.dp))
                Spacer(Modifier.width(6.dp))
                Text("Partager app", fontWeight = FontWeight.Bold, maxLines = 1)
            }
        }

        Spacer(Modifier.height(16.dp))

        // === Carrousel des slides ===
        if (slides.isNotEmpty()) {
            // Le carrousel garde le format d'une couverture Facebook (851 × 315).
            Box(Modifier.fillMaxWidth().aspectRatio(FB_COVER_RATIO)) {
                // The page index always falls within slides, because pageCount is read from the
                // same list.
                HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                    val slide = slides[page]
                    Card(
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
                    ) {
                        // ContentScale.Crop : l'image remplit toute la carte.
                        AsyncImage(
                            model = slide.url,
                            contentDescription = slide.titre.takeIf { it.isNotBlank() },
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
            }
            Spacer(Modifier.height(10.dp))

            // Indicateurs de position du carrousel
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // Draws one dot per slide. The current page is drawn larger, at 8 dp instead of 6
                // dp, and in greenPrimary.
                repeat(slides.size) { idx ->
                    val active = pagerState.currentPage == idx
                    Box(
                        Modifier
                            .padding(horizontal = 3.dp)
                            .size(if (active) 8.dp else 6.dp)
                            .background(
                                if (active) greenPrimary
                                else MaterialTheme.colorScheme.surfaceVariant,
                                CircleShape
                            )
                    )
                }
            }
        } else {
            // Keeps a small gap under the header while no slides are shown, whether loading is
            // still pending or the list came back empty.
            Spacer(Modifier.height(8.dp))
        }
    }
}
