package com.talvizo.ui.screens.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.font.FontWeight
import com.talvizo.ui.theme.greenPrimary

/**
 * Lambdas statiques pour le screen mot de passe oublié.
 */
internal object `ComposableSingletons$ForgotPasswordScreenKt` {
    // Icône « retour » de la barre supérieure
    internal var lambda_1: @Composable () -> Unit = composableLambdaInstance(
        1093114020,
        false,
        @Composable {
            // The arrow flips in right-to-left layouts, and "Retour" is read by accessibility
            // services. Its tint uses onBackground, not onSurface, so it takes the theme's
            // background-content color.
            Icon(
                Icons.AutoMirrored.Outlined.ArrowBack,
                "Retour",
                tint = MaterialTheme.colorScheme.onBackground
            )
        }
    ) as @Composable () -> Unit

    // Libellé du bouton « Renvoyer le code »
    internal var lambda_2: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -177900495,
        false,
        @Composable fun RowScope.() {
            // The greenPrimary color and SemiBold weight are set directly, so this label keeps the
            // same look regardless of theme or button defaults.
            Text(
                "Renvoyer le code",
                color = greenPrimary,
                fontWeight = FontWeight.SemiBold
            )
        }
    ) as @Composable RowScope.() -> Unit
}
