package com.talvizo.ui.screens.notifications

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Holding the lambda in an object creates it once and reuses it across recompositions.
 */
internal object ComposableSingletonsNotificationsScreenKt {
    // Back arrow icon of the notifications screen
    internal val lambda1: @Composable () -> Unit = @Composable {
        // The tint follows onSurface, so the arrow matches the theme's text color; screen readers
        // announce "Retour".
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = "Retour",
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
}
