package com.talvizo.ui.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.PublishButtonLabel(isEditing: Boolean) {
    // The label follows the mode: updating an existing item or publishing a new one.
    Text(if (isEditing) "Mettre à jour" else "Publier")
}
