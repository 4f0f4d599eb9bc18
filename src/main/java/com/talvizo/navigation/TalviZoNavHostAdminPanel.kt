/*
 * Wraps the admin panel screen as a destination body: back pops the stack, and four callbacks each
 * navigate to a fixed admin route string.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvizo.ui.screens.admin.AdminPanelScreen

/** Content of the admin panel destination; each entry opens its admin sub-screen once on top of the stack. */
internal class TalviZoNavHostAdminPanel(
    val navController: NavHostController
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AdminPanelScreen(
            onBack = {
                navController.popBackStack()
            },
            onAdminContent = { navController.navigate("admin_content") { launchSingleTop = true } },
            onAdminStats = { navController.navigate("admin_stats") { launchSingleTop = true } },
            onAdminUsers = { navController.navigate("admin_users") { launchSingleTop = true } },
            onAdminVersion = { navController.navigate("admin_version") { launchSingleTop = true } }
        )
    }
}

@Composable
internal fun AnimatedContentScope.adminPanelScreen(navController: NavHostController) {
    TalviZoNavHostAdminPanel(navController).content(this, currentNavEntry())
}
