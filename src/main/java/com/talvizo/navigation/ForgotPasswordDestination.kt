/*
 * Shows the forgot-password screen, whose only navigation hook is a back callback that pops the
 * stack.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvizo.ui.screens.auth.ForgotPasswordScreen

internal class ForgotPasswordDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun Content(entry: NavBackStackEntry) {
        // The lambda is remembered per controller, so recompositions pass the same instance. The
        // trailing Unit turns popBackStack's Boolean result into a () -> Unit.
        ForgotPasswordScreen(
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
        )
    }
}

@Composable
internal fun AnimatedContentScope.forgotPasswordScreen(navController: NavHostController) {
    ForgotPasswordDestination(navController).Content(currentNavEntry())
}
