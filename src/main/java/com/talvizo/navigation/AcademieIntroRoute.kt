/*
 * Renders the academy introduction inside a navigation destination. academieScreen wraps the
 * controller in an AcademieIntroRoute and calls it at once with its own scope and
 * currentNavEntry(). The route passes fixed French copy, an icon and a call-to-action target to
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

internal class AcademieIntroRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope, @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry) {
        FeatureIntroScreen(
            featureTitle = "Académie",
            icon = IconSpec.Drawable(R.drawable.ic_school),
            description = "L'Académie vous apprend à utiliser le digital pour développer votre business.",
            ctaLabel = "Accéder à l'académie",
            ctaUrl = "https://academie.example",
            onBack = { navController.popBackStack() },
        )
    }
}

@Composable
internal fun AnimatedContentScope.academieScreen(navController: NavHostController) {
    AcademieIntroRoute(navController)(this, currentNavEntry())
}
