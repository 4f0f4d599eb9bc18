/*
 * Wraps the admin content screen as a destination body whose back action pops the navigation back
 * stack.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvizo.ui.screens.admin.AdminContentScreen

/** Content of the admin content destination. */
internal class TalviZoNavHostAdminContent(
    val navController: NavHostController
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AdminContentScreen(
            onBack = { navController.popBackStack() }
        )
    }
}

@Composable
internal fun AnimatedContentScope.adminContentScreen(navController: NavHostController) {
    // Builds a new wrapper on every call and invokes its content lambda with this scope as
    // receiver and the entry from currentNavEntry().
    TalviZoNavHostAdminContent(navController).content(this, currentNavEntry())
}
