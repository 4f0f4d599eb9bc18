/*
 * Shows the detail of one announcement picked by the integer id navigation argument. It looks
 * first in ContentCache, then in ContentRepository's default list, and calls fetchAnnouncements
 * only when neither has the id. Two states, remembered per id, hold the announcement and a loading
 * flag. The launched effect fills them in. The body then shows the detail screen, a not-found
 * dialog, or nothing while loading is still true.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import android.content.Context
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvizo.data.content.ContentCache
import com.talvizo.data.content.ContentRepository
import com.talvizo.ui.screens.announcement.AnnouncementDetailScreen

internal class AnnouncementDestination(
    private val context: Context,
    private val navController: NavHostController,
) {
    @Composable
    fun Content(entry: NavBackStackEntry) {
        // Null arguments give 0, and Bundle.getInt also returns 0 for a missing key, so id 0 goes
        // through the same lookup as a real id.
        val id = entry.arguments?.getInt("id") ?: 0
        // Cache entries take priority over defaults. If id 7 is in neither list,
        // cachedAnnouncement is null and the effect below fetches.
        val cachedAnnouncement = ContentCache.getAnnouncements(context).find { it.id == id }
            ?: ContentRepository.defaultAnnouncements.find { it.id == id }
        // Keying on id resets both states when the id changes. Loading starts true only when
        // nothing was found locally.
        val announcementState = remember(id) { mutableStateOf(cachedAnnouncement) }
        val loadingState = remember(id) { mutableStateOf(cachedAnnouncement == null) }
        LaunchedEffect(id) {
            // The fetch runs only when there is no local copy. If the fetched list also lacks the
            // id, the state stays null and loading turns false, which shows the dialog.
            if (announcementState.value == null) {
                val fresh = ContentRepository(context).fetchAnnouncements()
                announcementState.value = fresh.find { it.id == id }
                loadingState.value = false
            }
        }
        val announcement = announcementState.value
        if (announcement != null) {
            AnnouncementDetailScreen(
                announcement = announcement,
                onBack = remember(navController) { { navController.popBackStack(); Unit } },
                onNavigate = remember(navController) {
                    { route: String ->
                        navController.navigate(route) {
                            // Navigating to a route that is already on top reuses that entry
                            // instead of stacking a duplicate.
                            launchSingleTop = true
                        }
                    }
                },
            )
        } else if (!loadingState.value) {
            // Reached only after loading has finished with no match. While loading is true,
            // nothing is drawn.
            AlertDialog(
                onDismissRequest = remember(navController) { { navController.popBackStack(); Unit } },
                confirmButton = {
                    Button(onClick = { navController.popBackStack() }) { Text("Fermer") }
                },
                title = { Text("Annonce introuvable") },
                text = { Text("Cette annonce n'est plus disponible.") },
            )
        }
    }
}

@Composable
internal fun AnimatedContentScope.announcementDetailScreen(context: Context, navController: NavHostController) {
    AnnouncementDestination(context, navController).Content(currentNavEntry())
}
