/*
 * Builds the destination that lists locations: back pops the stack, and a tapped location opens a
 * detail route built from that location's country code.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talvizo.data.location.NeolifeLocation
import com.talvizo.ui.screens.location.NeolifeLocationsScreen

private class NeolifeLocationsDestination(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        val onBack = remember<() -> Unit>(navController) { { navController.popBackStack() } }
        // The click lambda takes the tapped NeolifeLocation and uses only its countryCode to build
        // the route through Routes.localisationDetail.
        val onLocationClick = remember(navController) {
            { location: NeolifeLocation ->
                navController.navigate(Routes.localisationDetail(location.countryCode)) {
                    // launchSingleTop stops a double tap from stacking a second copy of the same
                    // detail route on top of the first.
                    launchSingleTop = true
                }
            }
        }
        NeolifeLocationsScreen(
            onBack = onBack,
            onLocationClick = onLocationClick
        )
    }
}

@Composable
internal fun AnimatedContentScope.localisationsNeolifeScreen(navController: NavHostController) {
    with(NeolifeLocationsDestination(navController)) { Content(currentNavEntry()) }
}
