package com.talvizo.ui.screens.location

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shared lambdas that capture no state, so a single instance serves every caller and every
 * recomposition.
 */
internal object ComposableSingletonsNeolifeLocationDetailScreen {
    val `lambda-1`: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Retour", tint = MaterialTheme.colorScheme.onSurface) }

    /**
     * The icon has a null description because the text beside it already names the action; the
     * spacer keeps them 8dp apart.
     */
    val `lambda-2`: @Composable RowScope.() -> Unit = { Icon(Icons.Outlined.Map, null); Spacer(Modifier.width(8.dp)); Text("Tracer l'itinéraire sur Google Maps") }

    val `lambda-3`: @Composable RowScope.() -> Unit = { Icon(Icons.Outlined.Share, null); Spacer(Modifier.width(8.dp)); Text("Partager la localisation") }
}
