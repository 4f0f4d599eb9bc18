/*
 * Wraps the admin version screen as a destination body whose back action pops the navigation back
 * stack.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvizo.ui.screens.admin.AdminVersionScreen

/** Content of the admin version destination. */
internal class TalviZoNavHostAdminVersion(
    val navController: NavHostController
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AdminVersionScreen(
            onBack = { navController.popBackStack() }
        )
    }
}

@Composable
internal fun AnimatedContentScope.adminVersionScreen(navController: NavHostController) {
    // Builds a fresh wrapper on each call and runs its content lambda with this scope as receiver
    // and the entry from currentNavEntry().
    TalviZoNavHostAdminVersion(navController).content(this, currentNavEntry())
}
