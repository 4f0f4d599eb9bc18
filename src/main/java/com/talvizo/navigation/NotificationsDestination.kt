/*
 * Wraps the notifications screen as a navigation destination whose only action, back, pops the
 * current entry off the stack.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvizo.ui.screens.notifications.NotificationsScreen

internal class NotificationsDestination(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        NotificationsScreen(
            onBackClick = { navController.popBackStack() }
        )
    }
}

@Composable
internal fun AnimatedContentScope.notificationsScreen(navController: NavHostController) {
    // A new destination object is built on each composition; it keeps only the controller, so no
    // state carries over between compositions.
    NotificationsDestination(navController)(this, currentNavEntry())
}
