/*
 * Lays out the inside of a button row: an add icon, a 6 dp gap and a label. The label switches to
 * the limit text once the draft's line count reaches OrdonnanceDraft.MAX_PDF_LINES.
 */
package com.talvizo.ui.screens.ordonnance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.talvizo.data.ordonnance.OrdonnanceDraft

@Composable
internal fun RowScope.AddProductButtonContent(draft: OrdonnanceDraft) {
    Icon(Icons.Outlined.Add, null)
    Spacer(Modifier.width(6.dp))
    // Because the check is >=, the limit text shows both at exactly MAX_PDF_LINES lines and for
    // any larger count.
    Text(
        if (draft.lines.size >= OrdonnanceDraft.MAX_PDF_LINES) "Limite de 12 produits atteinte"
        else "Ajouter un produit"
    )
}
