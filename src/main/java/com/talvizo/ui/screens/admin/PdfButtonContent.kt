package com.talvizo.ui.screens.admin

import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Label content for the book PDF picker button. Reading the state during composition makes the
 * label switch once a file is chosen.
 */
class PdfButtonContent(private val pendingLivrePdfUri: MutableState<Uri?>) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Null description: the text beside the icon already names the action.
        Icon(Icons.Outlined.PictureAsPdf, null, Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        // Only null versus non-null matters here.
        Text(if (pendingLivrePdfUri.value != null) "PDF sélectionné" else "Choisir le PDF")
    }
}
