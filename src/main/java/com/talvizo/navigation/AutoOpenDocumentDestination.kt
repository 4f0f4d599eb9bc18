/*
 * Hosts the auto-opening document screen for the "demarrer" document type and wires its back and
 * fullscreen callbacks to the navigation controller. Opening fullscreen first stores the chosen
 * document in the shared SelectedDocument holder and then navigates to pdf_viewer. The document is
 * passed through that holder, not through a route argument, so the assignment must come before
 * navigate.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvizo.data.content.Document
import com.talvizo.data.content.SelectedDocument
import com.talvizo.ui.screens.documents.AutoOpenDocumentScreen

internal class AutoOpenDocumentDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun Content(entry: NavBackStackEntry) {
        AutoOpenDocumentScreen(
            documentType = "demarrer",
            title = "Démarrer",
            onBackClick = remember(navController) { { navController.popBackStack(); Unit } },
            onOpenFullscreen = remember(navController) {
                { document: Document ->
                    SelectedDocument.document = document
                    // Because of inclusive popUpTo, the demarrer entry and everything above it are
                    // removed, so going back from the viewer skips this screen.
                    navController.navigate("pdf_viewer") {
                        popUpTo("demarrer") {
                            inclusive = true
                        }
                    }
                }
            },
        )
    }
}

@Composable
internal fun AnimatedContentScope.demarrerScreen(navController: NavHostController) {
    AutoOpenDocumentDestination(navController).Content(currentNavEntry())
}
