/*
 * Builds the price list destination: back pops the stack, and tapping a document stores it in the
 * shared SelectedDocument holder before opening pdf_viewer.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talvizo.data.content.Document
import com.talvizo.data.content.SelectedDocument
import com.talvizo.ui.screens.documents.PriceListScreen

private class PriceListDestination(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        val onBack = remember<() -> Unit>(navController) { { navController.popBackStack() } }
        // The pdf_viewer route carries no argument, so the chosen document is passed only through
        // SelectedDocument, which is set before the navigate call.
        val onDocumentClick = remember(navController) {
            { doc: Document ->
                SelectedDocument.document = doc
                // launchSingleTop keeps repeated taps from stacking several pdf_viewer entries.
                navController.navigate("pdf_viewer") { launchSingleTop = true }
            }
        }
        PriceListScreen(onBack = onBack, onDocumentClick = onDocumentClick)
    }
}

@Composable
internal fun AnimatedContentScope.listePrixScreen(navController: NavHostController) {
    with(PriceListDestination(navController)) { Content(currentNavEntry()) }
}
