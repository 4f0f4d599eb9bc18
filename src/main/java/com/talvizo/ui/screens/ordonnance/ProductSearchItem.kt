/*
 * Draws one tappable product row of a lazy search result list. The row reads the product at index
 * from items and shows its display name, with its code and PV on a second line. Tapping anywhere
 * on the row passes that product to onSelect. A divider follows every row, including the last.
 */
package com.talvizo.ui.screens.ordonnance

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talvizo.data.catalog.Product
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.textSecondary

@Composable
internal fun LazyItemScope.ProductSearchItem(
    index: Int,
    items: List<Product>,
    onSelect: (Product) -> Unit,
) {
    // index must lie within items; an out-of-range index throws IndexOutOfBoundsException.
    val product = items[index]
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onSelect(product) }
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all the width left after the icon, so the icon stays at
        // the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(product.displayName, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
            Text(
                "Code ${product.code} · PV ${product.pv}",
                style = MaterialTheme.typography.labelMedium,
                color = textSecondary,
            )
        }
        // A null content description leaves the icon unannounced, while the click is handled by
        // the whole row.
        Icon(Icons.Outlined.Add, null, tint = greenPrimary)
    }
    HorizontalDivider()
}
