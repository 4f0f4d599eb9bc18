package com.talvizo.ui.screens.announcement

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Lambdas statiques pour le screen détail d'une annonce.
 */
internal object `ComposableSingletons$AnnouncementDetailScreenKt` {
    // Icône « retour » de la barre supérieure
    internal var lambda_1: @Composable () -> Unit = composableLambdaInstance(
        686315175,
        false,
        @Composable {
            // The description "Retour" is what screen readers announce for this icon. The
            // auto-mirrored arrow flips in right-to-left layouts, and the onSurface tint follows
            // the active color scheme.
            Icon(
                Icons.AutoMirrored.Outlined.ArrowBack,
                "Retour",
                tint = MaterialTheme.colorScheme.onSurface
            )
        }
    ) as @Composable () -> Unit
}
