/*
 * Renders the ticketing introduction inside a navigation destination. ticketsScreen wraps the
 * controller in a TicketsIntroRoute and calls it at once with its scope and currentNavEntry(). The
 * route passes French copy, a filled ticket icon and an external call-to-action address to
 * FeatureIntroScreen.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talvizo.R
import com.talvizo.ui.components.FeatureIntroScreen
import com.talvizo.ui.icons.IconSpec

internal class TicketsIntroRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope, @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry) {
        FeatureIntroScreen(
            featureTitle = "Billetterie",
            icon = IconSpec.Drawable(R.drawable.ic_ticket_filled),
            description = "La billetterie permet de créer des tickets numériques pour des conférences et bonus rallies.",
            ctaLabel = "Accéder à la billetterie",
            ctaUrl = "https://iventlink.com/login",
            onBack = { navController.popBackStack() },
        )
    }
}

@Composable
internal fun AnimatedContentScope.ticketsScreen(navController: NavHostController) {
    TicketsIntroRoute(navController)(this, currentNavEntry())
}
