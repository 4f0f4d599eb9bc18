/*
 * Hosts the home screen in navigation: HomeScreen reports a route string and this code navigates
 * to it. homeScreen creates a HomeRoute and invokes it with the current scope and entry.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talvizo.ui.screens.HomeScreen

internal class HomeRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope, @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry) {
        HomeScreen(
            onNavigate = { route ->
                navController.navigate(route) { launchSingleTop = true }
            },
        )
    }
}

@Composable
internal fun AnimatedContentScope.homeScreen(navController: NavHostController) {
    HomeRoute(navController)(this, currentNavEntry())
}
