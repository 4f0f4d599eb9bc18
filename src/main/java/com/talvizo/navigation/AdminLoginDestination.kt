/*
 * Wraps the admin login screen as a navigation destination. Back pops the stack. A successful
 * login navigates to admin_panel and leaves the login entry on the back stack beneath it.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvizo.ui.screens.admin.AdminLoginScreen

internal class AdminLoginDestination(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        AdminLoginScreen(
            onBackClick = { navController.popBackStack() },
            onLoginSuccess = {
                navController.navigate("admin_panel") {
                    // Stops a repeated success callback from stacking a second admin_panel entry
                    // while one is already on top.
                    launchSingleTop = true
                }
            }
        )
    }
}

@Composable
internal fun AnimatedContentScope.adminLoginScreen(navController: NavHostController) {
    AdminLoginDestination(navController)(this, currentNavEntry())
}
