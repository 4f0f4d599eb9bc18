/*
 * Builds the account destination by turning the controller and the shared login flag into logout
 * and admin-login callbacks for CompteScreen. The extension function creates a new holder on each
 * composition and runs its Content with the current back-stack entry.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talvizo.data.auth.SessionManager
import com.talvizo.ui.screens.compte.CompteScreen

private class CompteDestination(
    private val navController: NavHostController,
    private val isLoggedIn: MutableState<Boolean>
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Logout calls SessionManager.clear and sets the shared flag to false before navigating,
        // so any reader of the flag sees the logged-out state before the login route appears.
        val onLogout = remember(navController) {
            {
                SessionManager.clear()
                isLoggedIn.value = false
                // Clear the whole back stack before showing the login screen
                navController.navigate("login") {
                    popUpTo(0) { inclusive = true }
                }
            }
        }
        // launchSingleTop keeps a repeated tap from stacking a second admin_login entry on top of
        // the first.
        val onAdminLogin = remember(navController) {
            { navController.navigate("admin_login") { launchSingleTop = true } }
        }
        CompteScreen(
            onLogout = onLogout,
            onAdminLogin = onAdminLogin
        )
    }
}

@Composable
internal fun AnimatedContentScope.compteScreen(navController: NavHostController, isLoggedIn: MutableState<Boolean>) {
    with(CompteDestination(navController, isLoggedIn)) { Content(currentNavEntry()) }
}
