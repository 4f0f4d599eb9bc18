/*
 * Lists the published digital books as cards with a cover, title, short description and read
 * button. The list is fetched once from LivreRepository when the screen enters composition. Its
 * nullable state chooses between a spinner, an empty message and the list. A card's button passes
 * that Livre to onReadClick, and opening the reader is left to the caller.
 */
package com.talvizo.ui.screens.documents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.talvizo.data.content.Livre
import com.talvizo.data.content.LivreRepository
import com.talvizo.ui.components.ScreenTopBar
import com.talvizo.ui.theme.greenContainer
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.textSecondary

/** Bibliothèque des livres numériques publiés ; « Lire » ouvre le livre dans le lecteur. */
@Composable
fun LivresNumeriquesScreen(onBackClick: () -> Unit, onReadClick: (Livre) -> Unit) {
    val context = LocalContext.current
    // Null means not yet loaded, and an empty list means loaded with no books, so the two states
    // must stay distinct.
    var livres by remember { mutableStateOf<List<Livre>?>(null) }

    // Keyed on Unit, so the fetch runs once per entry into composition and is cancelled if the
    // screen leaves first.
    LaunchedEffect(Unit) { livres = LivreRepository(context).fetchLivres() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        ScreenTopBar(title = "Livres numériques", onBack = onBackClick)
        // Copied to a local val because a delegated property cannot be smart cast. The branches
        // below rely on list being non-null after the first check.
        val list = livres
        when {
            list == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            list.isEmpty() -> Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                Text("Aucun livre disponible pour le moment.", color = textSecondary, textAlign = TextAlign.Center)
            }
            else -> LazyColumn(
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 12.dp, bottom = 120.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keys cards by book id so each card keeps its identity when the list changes. Ids
                // must be unique, since LazyColumn rejects duplicate keys.
                items(list, key = { it.id }) { livre ->
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
                    ) {
                        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                            // A blank cover URL becomes null, so no image is requested and the
                            // green background fills the fixed 64 by 88 dp frame instead. Crop
                            // fills that frame whatever the cover's proportions.
                            AsyncImage(
                                model = livre.urlCouverture.ifBlank { null },
                                contentDescription = null,
                                contentScale = ContentScale.Crop,
                                modifier = Modifier
                                    .size(width = 64.dp, height = 88.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(greenContainer)
                            )
                            Spacer(Modifier.width(14.dp))
                            // Weight 1 gives the text column whatever width is left after the 64
                            // dp cover and 14 dp spacer.
                            Column(Modifier.weight(1f)) {
                                Text(livre.titre, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                                // A blank description is skipped, and a long one is cut after
                                // three lines so cards stay compact.
                                if (livre.description.isNotBlank()) {
                                    Text(livre.description, color = textSecondary, style = MaterialTheme.typography.bodySmall, maxLines = 3)
                                }
                                Spacer(Modifier.height(8.dp))
                                // The whole Livre goes to onReadClick, so the caller receives the
                                // full book rather than a list position.
                                Button(
                                    onClick = { onReadClick(livre) },
                                    colors = ButtonDefaults.buttonColors(containerColor = greenPrimary)
                                ) { Text("Lire") }
                            }
                        }
                    }
                }
            }
        }
    }
}
