package com.talvizo.ui.screens.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.font.FontWeight
import com.talvizo.ui.theme.greenPrimary

/**
 * Lambdas statiques pour l'écran de connexion `LoginScreen.kt`.
 */
internal object `ComposableSingletons$LoginScreenKt` {
    // Libellé du bouton « Mot de passe oublié ? »
    internal var lambda_1: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -922471200,
        false,
        @Composable fun RowScope.() {
            // The color and weight given here take precedence over those in bodySmall. Only the
            // size and other text settings come from the theme's typography.
            Text(
                "Mot de passe oublié ?",
                color = greenPrimary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodySmall
            )
        }
    ) as @Composable RowScope.() -> Unit
}
