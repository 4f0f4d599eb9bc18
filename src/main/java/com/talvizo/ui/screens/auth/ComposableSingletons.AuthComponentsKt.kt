package com.talvizo.ui.screens.auth

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.talvizo.ui.theme.greenPrimary

/**
 * Lambdas statiques pour les composables de `AuthComponents.kt`.
 */
internal object `ComposableSingletons$AuthComponentsKt` {
    // Icône cadenas
    internal var lambda_1: @Composable () -> Unit = composableLambdaInstance(
        -2091413884,
        false,
        @Composable {
            // A null description marks the lock as decorative, so screen readers skip it. The
            // greenPrimary tint is fixed and does not change with the theme.
            Icon(
                Icons.Outlined.Lock,
                null,
                tint = greenPrimary
            )
        }
    ) as @Composable () -> Unit

    // Contenu vide d'une colonne
    internal var lambda_2: @Composable ColumnScope.() -> Unit = composableLambdaInstance(
        -1544695107,
        false,
        @Composable fun ColumnScope.() {
        }
    ) as @Composable ColumnScope.() -> Unit
}
