/*
 * Opens the single published document of the given type directly in the full-screen viewer. On
 * entry it records a usage event, fetches the document and hands it to onOpenFullscreen. The
 * screen itself only shows a spinner while fetching, and a fallback message once the fetch is
 * done.
 */
package com.talvizo.ui.screens.documents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talvizo.data.content.ContentRepository
import com.talvizo.data.content.Document
import com.talvizo.data.usage.UsageEvents
import com.talvizo.data.usage.UsageTracker
import com.talvizo.ui.components.ScreenTopBar
import com.talvizo.ui.theme.textSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Écran d'un document unique (Démarrer, Catalogue) : le document publié pour [documentType]
 * s'ouvre aussitôt en plein écran ; sans document publié, l'écran le dit.
 */
@Composable
fun AutoOpenDocumentScreen(
    documentType: String,
    title: String,
    onBackClick: () -> Unit,
    onOpenFullscreen: (Document) -> Unit,
) {
    val context = LocalContext.current
    // Stays true until the fetch returns, whatever the result, and decides between the spinner and
    // the message below.
    var loading by remember { mutableStateOf(true) }

    // Keyed on documentType, so a new type cancels the running fetch and starts over with its own
    // tracking event.
    LaunchedEffect(documentType) {
        // Only the exact type "catalogue" counts as a catalogue open. Any other type is tracked as
        // a Démarrer open.
        UsageTracker.track(if (documentType == "catalogue") UsageEvents.OPEN_CATALOGUE else UsageEvents.OPEN_DEMARRER)
        // A null result means nothing is published for this type, which leaves the screen on the
        // message.
        val document = ContentRepository(context).fetchDocument(documentType)
        loading = false
        // Main: navigating moves the back stack's lifecycles, which only the UI thread may do.
        if (document != null) withContext(Dispatchers.Main) { onOpenFullscreen(document) }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        ScreenTopBar(title = title, onBack = onBackClick)
        Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
            // Once loading is false, only the message is drawn here. A found document is shown
            // through onOpenFullscreen, not by this screen.
            if (loading) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator()
                    Spacer(Modifier.height(12.dp))
                    Text("Chargement du document...", color = textSecondary, style = MaterialTheme.typography.bodyMedium)
                }
            } else {
                Text(
                    text = "Aucun document disponible pour le moment.",
                    color = textSecondary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
    }
}
