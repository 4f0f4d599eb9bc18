/*
 * Hosts the payment country picker and forwards the chosen country to the payment form
 * destination. paiementScreen builds a PaymentRoute and invokes it with its scope and
 * currentNavEntry().
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talvizo.data.PaymentCountry
import com.talvizo.ui.screens.paiement.PaymentScreen

internal class PaymentRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope, @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry) {
        PaymentScreen(
            onBack = { navController.popBackStack() },
            onContinue = { country: PaymentCountry -> navController.navigate(Routes.paiementForm(country.code)) { launchSingleTop = true } },
        )
    }
}

@Composable
internal fun AnimatedContentScope.paiementScreen(navController: NavHostController) {
    PaymentRoute(navController)(this, currentNavEntry())
}
