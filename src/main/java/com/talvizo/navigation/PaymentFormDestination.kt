/*
 * Builds the payment form destination by resolving the country argument to a PaymentCountry and
 * showing the form, or by popping back when the lookup fails.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talvizo.data.PaymentCountry
import com.talvizo.data.PaymentData
import com.talvizo.ui.screens.paiement.PaymentFormScreen

private class PaymentFormDestination(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // A missing argument becomes an empty string, which then goes through the same lookup as
        // any other code.
        val countryCode = entry.arguments?.getString("country") ?: ""
        // On a failed lookup, the effect pops once per code value and Content returns before the
        // form is composed, so PaymentFormScreen never receives a null country.
        val country: PaymentCountry = PaymentData.byCode(countryCode) ?: return LaunchedEffect(countryCode) { navController.popBackStack() }
        val onBack = remember<() -> Unit>(navController) { { navController.popBackStack() } }
        PaymentFormScreen(
            country = country,
            onBackClick = onBack
        )
    }
}

@Composable
internal fun AnimatedContentScope.paiementFormScreen(navController: NavHostController) {
    with(PaymentFormDestination(navController)) { Content(currentNavEntry()) }
}
