/*
 * Shows a coming-soon screen whose title and icon come from the given PlaceholderPage, with back
 * handled by the navigation controller. placeholderScreen builds a new ComingSoonRoute on each
 * call and invokes it with its own scope and currentNavEntry().
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talvizo.data.PlaceholderPage
import com.talvizo.ui.components.ComingSoonScreen

internal class ComingSoonRoute(
    private val page: PlaceholderPage,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope, @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry) {
        ComingSoonScreen(
            title = page.title,
            icon = page.icon,
            onBack = { navController.popBackStack() },
        )
    }
}

@Composable
internal fun AnimatedContentScope.placeholderScreen(page: PlaceholderPage, navController: NavHostController) {
    ComingSoonRoute(page, navController)(this, currentNavEntry())
}
