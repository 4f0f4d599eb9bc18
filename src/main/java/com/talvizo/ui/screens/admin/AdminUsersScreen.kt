/*
 * Two screens over the admin user data: a list of accounts and one account's event log. Each
 * screen fetches once in a LaunchedEffect with the stored admin token, or an empty string if there
 * is none. It shows a progress bar while loading, an error text on a null result, or the data.
 * Tapping a card in the list passes that user's id to onUserClick, and the detail screen loads
 * events by that id. UserSummary renders a user the same way on both screens.
 */
package com.talvizo.ui.screens.admin

import androidx.compose.foundation.clickable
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
import com.talvizo.data.auth.AdminSession
import com.talvizo.data.content.AdminRepository
import com.talvizo.data.remote.AdminUser
import com.talvizo.data.remote.AdminUserEventsResponse
import com.talvizo.ui.theme.textSecondary

/** The accounts with their activity counts; a tap opens the user's events. */
@Composable
fun AdminUsersScreen(onBack: () -> Unit, onUserClick: (String) -> Unit) {
    var loading by remember { mutableStateOf(true) }
    var users by remember { mutableStateOf<List<AdminUser>?>(null) }
    LaunchedEffect(Unit) {
        users = AdminRepository().getUsers(AdminSession.token.orEmpty())
        loading = false
    }

    AdminScaffold(title = "Utilisateurs", onBack = onBack) {
        // Copying the delegated state into a local val makes the smart cast possible, so the null
        // check and isEmpty can be used in the same when.
        val list = users
        when {
            loading -> LinearProgressIndicator(Modifier.fillMaxWidth())
            list == null -> Text("Impossible de charger les utilisateurs.", color = MaterialTheme.colorScheme.error)
            // Null and empty mean different things here: null shows the load error, while an empty
            // list shows the no-users text.
            list.isEmpty() -> Text("Aucun utilisateur", color = textSecondary)
            else -> {
                Text("${list.size} utilisateurs", style = MaterialTheme.typography.bodySmall, color = textSecondary)
                list.forEach { user ->
                    AdminCard(Modifier.clickable { onUserClick(user.userId) }) { UserSummary(user) }
                }
            }
        }
    }
}

@Composable
private fun UserSummary(user: AdminUser) {
    // The subtitle joins only the non-blank values of id and email. For example, id "u42" with a
    // blank email gives "u42". If both are blank the result is an empty string, which AdminItemRow
    // still shows as an empty line.
    AdminItemRow(user.name.ifBlank { user.userId }, listOf(user.userId, user.email).filter { it.isNotBlank() }.joinToString(" · "))
    // The last-seen part is added only when lastSeen is non-blank, so users who have never been
    // seen get just the two counts.
    Text(
        "${user.events} événements · ${user.downloads} téléchargements" +
            if (user.lastSeen.isNotBlank()) " · vu le ${user.lastSeen}" else "",
        style = MaterialTheme.typography.bodySmall,
        color = textSecondary,
    )
}

/** One user's tracked events, newest first as the server lists them. */
@Composable
fun AdminUserDetailScreen(userId: String, onBack: () -> Unit) {
    var loading by remember { mutableStateOf(true) }
    var detail by remember { mutableStateOf<AdminUserEventsResponse?>(null) }
    // Keyed on userId, so the fetch runs again when a different id is passed.
    LaunchedEffect(userId) {
        detail = AdminRepository().getUserEvents(AdminSession.token.orEmpty(), userId)
        loading = false
    }

    AdminScaffold(title = "Détail utilisateur", onBack = onBack) {
        val d = detail
        when {
            loading -> LinearProgressIndicator(Modifier.fillMaxWidth())
            d == null -> Text("Impossible de charger l'activité de cet utilisateur.", color = MaterialTheme.colorScheme.error)
            else -> {
                // If the response has no user object, the card falls back to a row showing only
                // the requested id.
                AdminCard { d.user?.let { UserSummary(it) } ?: AdminItemRow(userId) }
                AdminSection("Événements") {
                    // A null events list is treated as empty and shows the no-events text.
                    val events = d.events.orEmpty()
                    if (events.isEmpty()) Text("Aucun événement", color = textSecondary)
                    // listOfNotNull drops a missing or blank detail. An event with detail "x" then
                    // shows "x · " followed by its creeLe value.
                    events.forEach { AdminItemRow(it.event, listOfNotNull(it.detail?.takeIf(String::isNotBlank), it.creeLe).joinToString(" · ")) }
                }
            }
        }
    }
}
