/*
 * Shows the published price lists as scrollable cards, one per document, and hands the tapped
 * Document to onDocumentClick. On first composition it records an open event and fetches the lists
 * once. Until that fetch sets the state, a spinner is shown. After that the screen shows either an
 * empty-state message or the cards.
 */
package com.talvizo.ui.screens.documents

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talvizo.data.content.ContentRepository
import com.talvizo.data.content.Document
import com.talvizo.data.usage.UsageEvents
import com.talvizo.data.usage.UsageTracker
import com.talvizo.ui.components.ScreenTopBar
import com.talvizo.ui.icons.ThinIcons
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.textSecondary

/** Listes de prix publiées, une par pays ; un appui ouvre le PDF du pays. */
@Composable
fun PriceListScreen(onBack: () -> Unit, onDocumentClick: (Document) -> Unit) {
    // Read during composition because the effect below needs a Context to build the repository.
    val context = LocalContext.current
    // null means not fetched yet and drives the spinner; an empty list means the fetch finished
    // with nothing to show.
    var documents by remember { mutableStateOf<List<Document>?>(null) }

    // Keyed on Unit, so tracking and fetching run once when the screen enters composition, not on
    // each recomposition. Leaving the screen and coming back runs them again.
    LaunchedEffect(Unit) {
        UsageTracker.track(UsageEvents.OPEN_LISTE_PRIX)
        // A new ContentRepository is built for this one fetch. The list it returns replaces the
        // null state and ends the spinner.
        documents = ContentRepository(context).fetchPriceLists()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        ScreenTopBar(title = "Liste des prix", onBack = onBack)
        // Copied into a local val so the null and empty checks below can smart-cast it, which a
        // delegated var does not allow.
        val list = documents
        // Order matters: null is tested first, so isEmpty() is only reached on a fetched list.
        when {
            list == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            list.isEmpty() -> Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                Text(
                    text = "Aucune liste de prix disponible pour le moment.",
                    color = textSecondary,
                    textAlign = TextAlign.Center
                )
            }
            else -> LazyColumn(
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 12.dp, bottom = 120.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Rows are keyed by id, which LazyColumn requires to be unique within the list.
                items(list, key = { it.id }) { doc ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable { onDocumentClick(doc) },
                        shape = RoundedCornerShape(14.dp),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
                    ) {
                        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The icon is decorative, so it has no content description.
                            Icon(ThinIcons.Receipt, contentDescription = null, tint = greenPrimary, modifier = Modifier.size(28.dp))
                            Spacer(Modifier.width(14.dp))
                            Column(Modifier.weight(1f)) {
                                Text(
                                    text = doc.pays ?: doc.titre,
                                    style = MaterialTheme.typography.titleMedium,
                                    fontWeight = FontWeight.Bold
                                )
                                // The grey subtitle appears only when titre has visible text, so a
                                // blank titre leaves a single line.
                                if (doc.titre.isNotBlank()) {
                                    Text(doc.titre, color = textSecondary, style = MaterialTheme.typography.bodySmall)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
