/*
 * Places OrdonnanceScreen in navigation, with back popping the stack. ordonnanceScreen builds an
 * OrdonnanceRoute around the controller and invokes it at once with its scope and
 * currentNavEntry().
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talvizo.ui.screens.ordonnance.OrdonnanceScreen

internal class OrdonnanceRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope, @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry) {
        // Scope and entry are not read, so the screen is the same whatever the back-stack entry
        // carries.
        OrdonnanceScreen(onBack = { navController.popBackStack() })
    }
}

@Composable
internal fun AnimatedContentScope.ordonnanceScreen(navController: NavHostController) {
    OrdonnanceRoute(navController)(this, currentNavEntry())
}
