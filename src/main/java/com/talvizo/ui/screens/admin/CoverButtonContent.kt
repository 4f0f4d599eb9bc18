package com.talvizo.ui.screens.admin

import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddPhotoAlternate
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Label content for the optional cover picker button. Reading the state during composition makes
 * the label follow the current selection.
 */
class CoverButtonContent(private val pendingLivreCoverUri: MutableState<Uri?>) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Null description: the adjacent text labels the button.
        Icon(Icons.Outlined.AddPhotoAlternate, null, Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        // Only null versus non-null counts. The wording marks the cover as optional.
        Text(
            if (pendingLivreCoverUri.value != null) "Couverture sélectionnée"
            else "Choisir la couverture (optionnel)"
        )
    }
}
