/*
 * Turns the countryCode argument into a location entry and shows its detail screen, or pops back
 * when the code matches nothing.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvizo.data.location.NeolifeLocationsData
import com.talvizo.ui.screens.location.NeolifeLocationDetailScreen

internal class LocationDetailDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun Content(entry: NavBackStackEntry) {
        // A missing argument becomes an empty code, which goes through the same lookup as any
        // unknown code.
        val code = entry.arguments?.getString("countryCode") ?: ""
        val location = NeolifeLocationsData.getByCode(code)
        if (location != null) {
            NeolifeLocationDetailScreen(
                location = location,
                onBack = remember(navController) { { navController.popBackStack(); Unit } },
            )
        } else {
            // The pop runs inside an effect keyed on Unit, so it happens once after composition
            // instead of during it, and recompositions do not pop again.
            LaunchedEffect(Unit) {
                navController.popBackStack()
            }
        }
    }
}

@Composable
internal fun AnimatedContentScope.localisationDetailScreen(navController: NavHostController) {
    LocationDetailDestination(navController).Content(currentNavEntry())
}
