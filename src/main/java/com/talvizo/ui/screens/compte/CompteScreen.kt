/*
 * Builds the account screen from the signed-in session. The header holds an avatar, the display
 * name and the optional email and NeoLife ID. Below it come a stats section and two settings
 * actions. All user data is read straight from SessionManager at composition, so the screen keeps
 * no state of its own. The two actions only call the callbacks passed in, which leaves navigation
 * and sign-out to the caller. CompteAction draws each action as a bordered, clickable card.
 */
package com.talvizo.ui.screens.compte

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.AdminPanelSettings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvizo.data.auth.SessionManager
import com.talvizo.ui.components.SectionTitle
import com.talvizo.ui.components.StatsSection
import com.talvizo.ui.icons.ThinIcons
import com.talvizo.ui.theme.greenContainer
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.iconBorder
import com.talvizo.ui.theme.textSecondary

/** Profil de l'utilisateur connecté, ses statistiques, l'accès administrateur et la déconnexion. */
@Composable
fun CompteScreen(onLogout: () -> Unit, onAdminLogin: () -> Unit) {
    // The user may be null, and every field below is read through safe calls. A missing session
    // therefore gives the icon avatar, the fallback name and no contact lines.
    val user = SessionManager.user
    // Initials of the first name and last name, or a user icon when both are blank.
    val initials = listOfNotNull(user?.prenom?.firstOrNull(), user?.nom?.firstOrNull())
        .joinToString("") { it.uppercase() }

    // The outer column scrolls the whole page, header included.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState()),
    ) {
        // The background is applied before the status bar padding, so the header colour runs under
        // the status bar while its content sits below it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .statusBarsPadding()
                .padding(horizontal = 20.dp, vertical = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier.size(84.dp).background(greenContainer, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // For prenom "marie" and nom "dupont" the avatar shows "MD". With only a nom of
                // "dupont" it shows "D".
                if (initials.isNotEmpty()) {
                    Text(initials, style = MaterialTheme.typography.headlineSmall, color = greenPrimary, fontWeight = FontWeight.Bold)
                } else {
                    Icon(ThinIcons.user, contentDescription = null, tint = greenPrimary, modifier = Modifier.size(36.dp))
                }
            }
            Spacer(Modifier.height(12.dp))
            // A blank display name falls back to the generic label "Distributeur".
            Text(
                SessionManager.displayName.ifBlank { "Distributeur" },
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // The email and NeoLife ID lines appear only when the value is present and not blank,
            // so no empty rows take up space.
            user?.email?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodyMedium, color = textSecondary)
            }
            user?.idNeolife?.takeIf { it.isNotBlank() }?.let {
                Text("ID NeoLife : $it", style = MaterialTheme.typography.bodyMedium, color = textSecondary)
            }
        }

        Spacer(Modifier.height(16.dp))
        StatsSection()

        SectionTitle("Paramètres")
        Column(Modifier.padding(horizontal = 20.dp)) {
            // The admin entry uses the normal text colour and the sign-out entry a fixed red. Both
            // only invoke their callbacks.
            CompteAction(Icons.Outlined.AdminPanelSettings, "Espace administrateur", MaterialTheme.colorScheme.onSurface, onAdminLogin)
            Spacer(Modifier.height(10.dp))
            CompteAction(Icons.AutoMirrored.Outlined.Logout, "Se déconnecter", Color(0xFFDC2626), onLogout)
        }
        // Leaves room for the bottom bar drawn over the screen.
        Spacer(Modifier.height(120.dp))
    }
}

/**
 * Draws one full-width card per action. The whole card is the tap target, and the icon and label
 * share the given colour. The icon has no content description because the label beside it already
 * names the action.
 */
@Composable
private fun CompteAction(icon: ImageVector, label: String, color: Color, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, iconBorder),
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = color)
            Spacer(Modifier.width(12.dp))
            Text(label, style = MaterialTheme.typography.bodyLarge, color = color, fontWeight = FontWeight.SemiBold)
        }
    }
}
