/*
 * Wraps the admin user detail screen as a destination body that reads the user id from the back
 * stack entry's arguments and pops the stack on back.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvizo.ui.screens.admin.AdminUserDetailScreen

/** Content of the admin user detail destination; a missing "userId" argument becomes an empty id. */
internal class TalviZoNavHostAdminUserDetail(
    val navController: NavHostController
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
        val userId = entry.arguments?.getString("userId") ?: ""
        AdminUserDetailScreen(
            userId = userId,
            onBack = { navController.popBackStack() }
        )
    }
}

@Composable
internal fun AnimatedContentScope.adminUserDetailScreen(navController: NavHostController) {
    // The id shown depends entirely on the entry returned by currentNavEntry(), because the lambda
    // reads its arguments from that entry.
    TalviZoNavHostAdminUserDetail(navController).content(this, currentNavEntry())
}
