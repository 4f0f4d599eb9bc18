/*
 * Places the order form screen in navigation, with back popping the stack. commandesScreen builds
 * an OrderFormRoute around the controller and invokes it at once with its scope and
 * currentNavEntry().
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talvizo.ui.screens.order.OrderFormScreen

internal class OrderFormRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope, @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry) {
        // The form gets only a back callback and no route argument.
        OrderFormScreen(onBack = { navController.popBackStack() })
    }
}

@Composable
internal fun AnimatedContentScope.commandesScreen(navController: NavHostController) {
    OrderFormRoute(navController)(this, currentNavEntry())
}
