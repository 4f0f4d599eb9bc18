/*
 * Wraps the admin users screen as a destination body: back pops the stack, and a user click builds
 * a detail route from the clicked id through Routes.adminUserDetail.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvizo.ui.screens.admin.AdminUsersScreen

/** Content of the admin users destination; selecting a user opens its detail screen. */
internal class TalviZoNavHostAdminUsers(
    val navController: NavHostController
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AdminUsersScreen(
            onBack = { navController.popBackStack() },
            onUserClick = { userId -> navController.navigate(Routes.adminUserDetail(userId)) { launchSingleTop = true } }
        )
    }
}

@Composable
internal fun AnimatedContentScope.adminUsersScreen(navController: NavHostController) {
    TalviZoNavHostAdminUsers(navController).content(this, currentNavEntry())
}
