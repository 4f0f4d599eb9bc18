/*
 * Builds the login destination by turning the controller and the shared login flag into three
 * LoginScreen callbacks: success, go to registration and go to password recovery.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talvizo.ui.screens.auth.LoginScreen

private class LoginDestination(
    private val navController: NavHostController,
    private val isLoggedIn: MutableState<Boolean>
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        val onLogin = remember(navController) {
            {
                // The flag is set before navigating, so the rest of the app already sees the user
                // as logged in when home appears.
                isLoggedIn.value = true
                navController.navigate("home") {
                    // Popping login inclusively removes it from the stack, so pressing back from
                    // home does not return to the login form.
                    popUpTo("login") { inclusive = true }
                }
            }
        }
        val onRegister = remember(navController) {
            { navController.navigate("register") { launchSingleTop = true } }
        }
        val onForgotPassword = remember(navController) {
            { navController.navigate("forgot_password") { launchSingleTop = true } }
        }
        LoginScreen(
            onLoginSuccess = onLogin,
            onGoToRegister = onRegister,
            onGoToForgotPassword = onForgotPassword
        )
    }
}

@Composable
internal fun AnimatedContentScope.loginScreen(navController: NavHostController, isLoggedIn: MutableState<Boolean>) {
    with(LoginDestination(navController, isLoggedIn)) { Content(currentNavEntry()) }
}
