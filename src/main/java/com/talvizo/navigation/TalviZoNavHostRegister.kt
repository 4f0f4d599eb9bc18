/*
 * Wraps the registration screen as a destination body that holds the caller's shared login flag. A
 * successful registration sets the flag to true and then navigates home, while going to login just
 * pops back.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvizo.ui.screens.auth.RegisterScreen

/** Content of the register destination; a successful registration logs in and replaces the login screen with home. */
internal class TalviZoNavHostRegister(
    val navController: NavHostController,
    val isLoggedInState: MutableState<Boolean>
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        RegisterScreen(
            onRegisterSuccess = {
                isLoggedInState.value = true
                navController.navigate("home") {
                    // Removes the login entry and everything above it before home is pushed, so
                    // back from home cannot reach the auth screens. If no login entry is on the
                    // stack, nothing is popped.
                    popUpTo("login") { inclusive = true }
                }
            },
            onGoToLogin = {
                navController.popBackStack()
            }
        )
    }
}

@Composable
internal fun AnimatedContentScope.registerScreen(navController: NavHostController, isLoggedIn: MutableState<Boolean>) {
    TalviZoNavHostRegister(navController, isLoggedIn).content(this, currentNavEntry())
}
