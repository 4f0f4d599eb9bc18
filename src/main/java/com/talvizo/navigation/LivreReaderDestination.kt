/*
 * Shows the reader for the book stored in the shared SelectedLivre.livre, which the books list
 * sets just before navigating to livre_reader. When no book is stored, no screen is drawn and the
 * route removes itself from the stack.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvizo.data.content.SelectedLivre
import com.talvizo.ui.screens.documents.LivreReaderScreen

internal class LivreReaderDestination(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The holder is read on each composition, so a newer selection replaces the book shown
        // here.
        val livre = SelectedLivre.livre
        if (livre != null) {
            LivreReaderScreen(
                livre = livre,
                onBackClick = { navController.popBackStack() }
            )
        } else {
            // Fallback si pas de livre sélectionné
            LaunchedEffect(Unit) {
                // Running the pop in LaunchedEffect(Unit) makes it happen once after composition,
                // not on every recomposition of this body.
                navController.popBackStack()
            }
        }
    }
}

@Composable
internal fun AnimatedContentScope.livreReaderScreen(navController: NavHostController) {
    LivreReaderDestination(navController)(this, currentNavEntry())
}
