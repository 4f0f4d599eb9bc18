/*
 * Wraps the admin statistics screen as a destination body whose back action pops the navigation
 * back stack.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvizo.ui.screens.admin.AdminStatsScreen

/** Content of the admin statistics destination. */
internal class TalviZoNavHostAdminStats(
    val navController: NavHostController
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AdminStatsScreen(
            onBack = { navController.popBackStack() }
        )
    }
}

@Composable
internal fun AnimatedContentScope.adminStatsScreen(navController: NavHostController) {
    // Creates the wrapper anew on each call and runs its content lambda with this scope as
    // receiver and the entry from currentNavEntry().
    TalviZoNavHostAdminStats(navController).content(this, currentNavEntry())
}
