package com.talvizo.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talvizo.data.Shortcut
import com.talvizo.ui.icons.AppIcon
import com.talvizo.ui.theme.iconBorder

/**
 * Grille de raccourcis, [columns] par ligne. Un raccourci avec une route navigue dans l'application,
 * un raccourci avec une URL l'ouvre dans le navigateur.
 */
@Composable
fun ShortcutGrid(shortcuts: List<Shortcut>, columns: Int, onNavigate: (String) -> Unit) {
    val context = LocalContext.current
    // The grid sits inside the home screen's scrolling column, so it is laid out as plain rows
    // rather than a lazy grid.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        shortcuts.chunked(columns).forEach { row ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                row.forEach { shortcut ->
                    ShortcutTile(
                        shortcut = shortcut,
                        modifier = Modifier.weight(1f),
                        onClick = {
                            when {
                                shortcut.route != null -> onNavigate(shortcut.route)
                                shortcut.url != null -> openUrl(context, shortcut.url)
                            }
                        },
                    )
                }
                // Empty cells keep the last row's tiles the same width as the others.
                repeat(columns - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
private fun ShortcutTile(shortcut: Shortcut, modifier: Modifier, onClick: () -> Unit) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(56.dp)
                .border(1.dp, iconBorder, RoundedCornerShape(16.dp)),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(shortcut.icon, contentDescription = null, modifier = Modifier.size(28.dp))
        }
        Spacer(Modifier.height(6.dp))
        Text(
            shortcut.title,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            maxLines = 2,
        )
    }
}

/** Opens a web address in the browser; a failure to open it is ignored. */
internal fun openUrl(context: Context, url: String) {
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
}
