/*
 * Builds the registration destination, whose only action is a back callback that pops the
 * controller's back stack; the extension function wraps the holder and passes in the current
 * entry.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talvizo.ui.screens.inscription.InscriptionScreen

private class InscriptionDestination(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Remembered per controller, so the screen receives the same lambda across recompositions.
        val onBack = remember<() -> Unit>(navController) { { navController.popBackStack() } }
        InscriptionScreen(onBack = onBack)
    }
}

@Composable
internal fun AnimatedContentScope.inscriptionScreen(navController: NavHostController) {
    with(InscriptionDestination(navController)) { Content(currentNavEntry()) }
}
