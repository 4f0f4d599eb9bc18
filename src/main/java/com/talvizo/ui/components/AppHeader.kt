/*
 * Renders a top bar that greets the signed-in user by name and offers three icon buttons, each
 * reporting a route string to the caller. AppHeader reads the name from SessionManager during
 * composition and lays out the greeting column, followed by the buttons. HeaderIcon wraps an
 * IconButton in a Box so that an optional dot can overlay its top-right corner. Navigation is left
 * to the onNavigate callback, which only ever receives "recherche", "notifications" or "menu".
 */
package com.talvizo.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvizo.data.auth.SessionManager
import com.talvizo.ui.icons.ThinIcons
import com.talvizo.ui.theme.textSecondary

@Composable
fun AppHeader(
    onNavigate: (String) -> Unit
) {
    // ifBlank falls back to "Distributeur" when the session name is empty or whitespace only, so "
    // " displays "Distributeur".
    val displayName = SessionManager.displayName.ifBlank { "Distributeur" }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .statusBarsPadding()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the greeting all the width the three buttons leave free, which pushes
        // the buttons to the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Bonjour",
                style = MaterialTheme.typography.labelMedium,
                color = textSecondary
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = displayName,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.width(4.dp))
                // The chevron has a null description and no click handler, so it is decorative
                // only.
                Icon(
                    imageVector = ThinIcons.chevronDown,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
        }
        HeaderIcon(ThinIcons.search, "Rechercher") { onNavigate("recherche") }
        // The badge is passed as a constant true, so the dot shows regardless of any state.
        HeaderIcon(ThinIcons.notification, "Notifications", badge = true) { onNavigate("notifications") }
        HeaderIcon(ThinIcons.apps, "Menu") { onNavigate("menu") }
    }
}

@Composable
private fun HeaderIcon(
    icon: ImageVector,
    contentDescription: String,
    badge: Boolean = false,
    onClick: () -> Unit
) {
    // The Box takes the IconButton's size. The dot is aligned to its top end, then moved 2dp left
    // and 7dp down so it sits near the 22dp icon rather than on the button's outer corner.
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(onClick = onClick) {
            Icon(
                icon,
                contentDescription = contentDescription,
                modifier = Modifier.size(22.dp),
                tint = MaterialTheme.colorScheme.onSurface
            )
        }
        if (badge) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = (-2).dp, y = 7.dp)
                    .size(7.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary)
            )
        }
    }
}
