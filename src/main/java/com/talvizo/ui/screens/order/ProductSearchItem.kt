/*
 * Draws one tappable row of a product search list: the product's name above its code and PV, with
 * an add icon at the end and a divider below. Tapping the row passes that product to onSelect. The
 * function extends LazyItemScope, so it is called inside a lazy list's item block.
 */
package com.talvizo.ui.screens.order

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
private fun LazyItemScope.ProductSearchRow(
    product: Product,
    onSelect: (Product) -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onSelect(product) }
            .padding(vertical = 10.dp),
    ) {
        // weight(1f) gives the text all the width the icon leaves free.
        Column(modifier = Modifier.weight(1f)) {
            Text(product.displayName, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            Text(
                "Code ${product.code} · PV ${product.pv}",
                style = MaterialTheme.typography.labelMedium,
                color = textSecondary,
            )
        }
        Icon(Icons.Outlined.Add, contentDescription = null, tint = greenPrimary)
    }
    // The divider sits below the Row and outside its click area.
    HorizontalDivider()
}
