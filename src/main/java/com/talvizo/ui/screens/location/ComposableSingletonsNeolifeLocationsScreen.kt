package com.talvizo.ui.screens.location

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvizo.ui.theme.textSecondary

/**
 * Holds lambdas with LazyItemScope receivers so they can be passed directly as lazy list entries.
 */
internal object ComposableSingletonsNeolifeLocationsScreen {
    val `lambda-1`: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Retour", tint = MaterialTheme.colorScheme.onSurface) }

    /**
     * The intro text is a list item, so it scrolls away with the country entries instead of
     * staying fixed.
     */
    val `lambda-2`: @Composable LazyItemScope.() -> Unit = { Text("Sélectionnez votre pays pour consulter l'adresse physique de l'entreprise Neolife.", modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp), color = textSecondary, style = MaterialTheme.typography.bodyMedium) }

    // Bottom spacing so the last item is not hidden
    val `lambda-3`: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(110.dp)) }
}
