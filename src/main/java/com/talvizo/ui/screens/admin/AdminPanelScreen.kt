/*
 * Builds the admin home menu and the layout helpers that the other admin screens reuse. The menu
 * shows four clickable entries, each forwarding to a navigation callback, plus a sign-out button.
 * AdminScaffold gives every admin screen a top bar over a scrolling column with 12 dp gaps between
 * items. Internal card, section, row and text-field helpers are stacked inside that column, so all
 * admin screens share one look.
 */
package com.talvizo.ui.screens.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.talvizo.data.auth.AdminSession
import com.talvizo.ui.components.ScreenTopBar
import com.talvizo.ui.icons.ThinIcons
import com.talvizo.ui.theme.GreenBorder
import com.talvizo.ui.theme.GreenContainer
import com.talvizo.ui.theme.GreenDarker
import com.talvizo.ui.theme.textSecondary

/** Admin home: one entry per admin sub-screen. */
@Composable
fun AdminPanelScreen(
    onBack: () -> Unit,
    onAdminContent: () -> Unit,
    onAdminStats: () -> Unit,
    onAdminUsers: () -> Unit,
    onAdminVersion: () -> Unit,
) {
    // Each entry calls its callback directly. This screen does no session check of its own before
    // navigating.
    AdminScaffold(title = "Administration", onBack = onBack) {
        PanelEntry(ThinIcons.Folder, "Gestion du contenu", "Slides, documents, annonces, livres, notifications", onAdminContent)
        PanelEntry(ThinIcons.Dashboard, "Statistiques", "Téléchargements, commandes, inscriptions", onAdminStats)
        PanelEntry(ThinIcons.User, "Utilisateurs", "Comptes et activité", onAdminUsers)
        PanelEntry(ThinIcons.Renew, "Version de l'application", "Publier une mise à jour", onAdminVersion)
        // AdminSession is cleared before onBack runs, so signing out and leaving happen in one
        // tap.
        TextButton(onClick = { AdminSession.clear(); onBack() }) { Text("Se déconnecter") }
    }
}

/**
 * The clickable modifier is passed into AdminCard, so the whole card is the touch target, not just
 * the text.
 */
@Composable
private fun PanelEntry(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    AdminCard(Modifier.clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon has a null description, so only the title and subtitle describe the entry
            // to screen readers. A 24 dp icon centred in the 44 dp tile leaves 10 dp of green on
            // each side.
            Box(
                Modifier.size(44.dp).clip(RoundedCornerShape(12.dp)).background(GreenContainer),
                contentAlignment = Alignment.Center,
            ) { Icon(icon, null, tint = GreenDarker, modifier = Modifier.size(24.dp)) }
            // This 14 dp gap separates the tile from the text column.
            Spacer(Modifier.width(14.dp))
            Column {
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = textSecondary)
            }
        }
    }
}

/** Top bar and scrolling column shared by the admin screens. */
@Composable
internal fun AdminScaffold(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The outer column fills the screen and paints the theme background. The inner column uses
    // weight(1f), so it gets only the height below the top bar and scrolls inside it; the bar
    // never scrolls away.
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        ScreenTopBar(title = title, onBack = onBack)
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // This 0 dp spacer still counts as an item for spacedBy, so it creates one 12 dp gap
            // above the first content item.
            Spacer(Modifier.height(0.dp))
            content()
            // The space after the last item is a 12 dp gap plus this 120 dp spacer, 132 dp in all,
            // so the last item can scroll well above the bottom edge.
            Spacer(Modifier.height(120.dp))
        }
    }
}

@Composable
internal fun AdminCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // fillMaxWidth comes first and the caller's modifier is chained after it with then. A caller
    // such as PanelEntry can therefore add a click to a card that is always full width. Content
    // goes into a 16 dp padded column with 8 dp gaps, so the items passed in stack vertically.
    Card(
        modifier = Modifier.fillMaxWidth().then(modifier),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, GreenBorder),
    ) { Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content) }
}

@Composable
internal fun AdminSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    // The bold title is the first item in the card's column, and the section content follows it
    // with the card's 8 dp spacing.
    AdminCard {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        content()
    }
}

@Composable
internal fun AdminItemRow(label: String, subtitle: String? = null, actions: @Composable RowScope.() -> Unit = {}) {
    // The text column takes weight(1f), so the actions keep their natural width on the right.
    // Labels wrap to two lines and then end with an ellipsis. The default empty actions lambda
    // gives a row with no buttons.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Only null omits the second line. An empty string still composes an empty subtitle
            // Text.
            if (subtitle != null) {
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = textSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        actions()
    }
}

@Composable
internal fun AdminField(
    state: MutableState<String>,
    label: String,
    singleLine: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    // The caller's MutableState is read and written directly, so it is the only place the text is
    // stored. Nothing is trimmed or validated here; callers do that when the form is submitted.
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = singleLine,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = RoundedCornerShape(12.dp),
        modifier = Modifier.fillMaxWidth(),
    )
}
