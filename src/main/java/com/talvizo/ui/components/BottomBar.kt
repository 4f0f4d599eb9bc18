package com.talvizo.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvizo.data.BottomNavItem
import com.talvizo.data.MockData
import com.talvizo.ui.icons.AppIcon
import com.talvizo.ui.theme.BottomBarBackground
import com.talvizo.ui.theme.greenContainer
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.textSecondary

/** Barre d'onglets du bas ; l'onglet dont la route est affichée est mis en avant. */
@Composable
fun BottomBar(currentRoute: String?, onNavigate: (String) -> Unit) {
    Column(Modifier.fillMaxWidth().background(BottomBarBackground)) {
        HorizontalDivider(color = MaterialTheme.colorScheme.outline)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 8.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            MockData.bottomNavItems.forEach { item ->
                BottomBarItem(
                    item = item,
                    selected = currentRoute == item.route,
                    modifier = Modifier.weight(1f),
                    // A tap on the tab already shown does nothing.
                    onClick = { if (currentRoute != item.route) onNavigate(item.route) },
                )
            }
        }
    }
}

@Composable
private fun BottomBarItem(item: BottomNavItem, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            modifier = Modifier
                .background(if (selected) greenContainer else BottomBarBackground, RoundedCornerShape(14.dp))
                .padding(horizontal = 14.dp, vertical = 4.dp),
        ) {
            AppIcon(item.icon, contentDescription = null, modifier = Modifier.size(22.dp))
        }
        Spacer(Modifier.height(2.dp))
        Text(
            item.title,
            style = MaterialTheme.typography.labelSmall,
            color = if (selected) greenPrimary else textSecondary,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            maxLines = 1,
        )
    }
}
