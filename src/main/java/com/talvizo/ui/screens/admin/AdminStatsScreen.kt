/*
 * Loads server statistics once with the stored admin token and shows them as label–number lines
 * grouped in sections. The fetch runs in a LaunchedEffect keyed on Unit, so it runs only when the
 * screen enters composition. While it runs, a progress bar shows; a null result afterwards is
 * shown as a load error. Totals come first, then three count lists and the most active users, and
 * each empty list says there is no data.
 */
package com.talvizo.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.talvizo.data.auth.AdminSession
import com.talvizo.data.content.AdminRepository
import com.talvizo.data.remote.AdminCount
import com.talvizo.data.remote.AdminStats
import com.talvizo.ui.theme.GreenDarker

/** What the server counted: totals, downloads per day and document, top features and users. */
@Composable
fun AdminStatsScreen(onBack: () -> Unit) {
    var loading by remember { mutableStateOf(true) }
    var stats by remember { mutableStateOf<AdminStats?>(null) }
    LaunchedEffect(Unit) {
        // A missing token becomes an empty string rather than skipping the call, so the request is
        // always sent. Loading is cleared whatever the result, so null stats after loading means
        // the load failed.
        stats = AdminRepository().getStats(AdminSession.token.orEmpty())
        loading = false
    }

    AdminScaffold(title = "Statistiques", onBack = onBack) {
        // stats is a delegated var, which Kotlin cannot smart-cast. This local copy lets the else
        // branch use it as non-null AdminStats.
        val s = stats
        when {
            loading -> LinearProgressIndicator(Modifier.fillMaxWidth())
            s == null -> Text("Impossible de charger les statistiques.", color = MaterialTheme.colorScheme.error)
            else -> {
                AdminSection("Totaux") {
                    StatLine("Utilisateurs", s.totalUsers)
                    StatLine("Commandes", s.totalOrders)
                    StatLine("Commandes ce mois", s.ordersThisMonth)
                    StatLine("Inscriptions", s.totalInscriptions)
                    StatLine("Inscriptions ce mois", s.inscriptionsThisMonth)
                    StatLine("Téléchargements", s.totalDownloads)
                }
                CountSection("Téléchargements par jour", s.downloadsByDay)
                CountSection("Téléchargements par document", s.downloadsByDocument)
                CountSection("Fonctionnalités les plus utilisées", s.topFeatures)
                AdminSection("Utilisateurs les plus actifs") {
                    if (s.topUsers.isEmpty()) Text("Aucune donnée")
                    s.topUsers.forEach {
                        // A blank name falls back to the user's id, so every row has a label.
                        AdminItemRow(it.name.ifBlank { it.userId }, "${it.events} événements · ${it.downloads} téléchargements")
                    }
                }
            }
        }
    }
}

@Composable
private fun CountSection(title: String, counts: List<AdminCount>) {
    AdminSection(title) {
        if (counts.isEmpty()) Text("Aucune donnée")
        // A blank label falls back to the entry's date. If both are blank, the line shows only the
        // number.
        counts.forEach { StatLine(it.label.ifBlank { it.date }, it.count) }
    }
}

@Composable
private fun StatLine(label: String, value: Int) {
    // SpaceBetween pins the label to the left and the bold count to the right edge of the card.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = MaterialTheme.typography.bodyMedium)
        Text(value.toString(), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold, color = GreenDarker)
    }
}
