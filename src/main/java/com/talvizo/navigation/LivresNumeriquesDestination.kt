/*
 * Lists the digital books and opens the reader for the one picked. The book is stored in
 * SelectedLivre.livre before navigating, because the livre_reader destination reads it there and
 * pops itself when it is null.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvizo.data.content.SelectedLivre
import com.talvizo.ui.screens.documents.LivresNumeriquesScreen

internal class LivresNumeriquesDestination(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        LivresNumeriquesScreen(
            onBackClick = { navController.popBackStack() },
            onReadClick = { livre ->
                SelectedLivre.livre = livre
                navController.navigate("livre_reader") {
                    // A repeated read action reuses a livre_reader entry already on top instead of
                    // stacking another, while the holder still takes the newest book.
                    launchSingleTop = true
                }
            }
        )
    }
}

@Composable
internal fun AnimatedContentScope.livresNumeriquesScreen(navController: NavHostController) {
    LivresNumeriquesDestination(navController)(this, currentNavEntry())
}
