/*
 * Renders a single announcement from the object passed in, without loading anything itself. The
 * layout is an optional image, then the title and description, in a scrolling column under a fixed
 * top bar. Web links leave the app through an ACTION_VIEW intent started from the current context.
 * Every other action string goes to onNavigate, and the caller resolves it as a route.
 */
package com.talvizo.ui.screens.announcement

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.talvizo.data.content.Announcement
import com.talvizo.ui.components.ScreenTopBar
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.textSecondary

/**
 * Détail d'une annonce. Son bouton suit buttonAction : une adresse http(s) s'ouvre dans le
 * navigateur, toute autre valeur est une route de l'application ; sans action, pas de bouton.
 */
@Composable
fun AnnouncementDetailScreen(
    announcement: Announcement,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    val context = LocalContext.current
    val action = announcement.buttonAction.trim()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
    ) {
        ScreenTopBar("Annonce", onBack)
        // Only this inner column scrolls; the top bar above it stays in place.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp),
        ) {
            // The image and its 16 dp spacer share this branch, so a blank image URL leaves no gap
            // above the title.
            if (announcement.imageUrl.isNotBlank()) {
                // The image spans the width at a 16:9 ratio, so 320 dp of width gives 180 dp of
                // height. Crop fills that box without empty bands. The title doubles as the
                // image's content description.
                AsyncImage(
                    model = announcement.imageUrl,
                    contentDescription = announcement.titre,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(16f / 9f)
                        .clip(RoundedCornerShape(16.dp)),
                )
                Spacer(Modifier.height(16.dp))
            }
            Text(
                announcement.titre,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Spacer(Modifier.height(10.dp))
            Text(
                announcement.description,
                style = MaterialTheme.typography.bodyLarge,
                color = textSecondary,
            )
            if (action.isNotEmpty()) {
                Spacer(Modifier.height(24.dp))
                Button(
                    onClick = {
                        if (action.startsWith("http://") || action.startsWith("https://")) {
                            // Un échec d'ouverture du lien est ignoré.
                            runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action))) }
                        } else {
                            // The string is passed on unchanged; this screen does not check that
                            // the route exists.
                            onNavigate(action)
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = greenPrimary, contentColor = Color.White),
                ) {
                    // buttonText is shown as it is, so a blank text with a non-empty action gives
                    // a button with no label.
                    Text(announcement.buttonText, fontWeight = FontWeight.Bold)
                }
            }
            // This fixed 120 dp at the end lets the last content scroll well above the bottom
            // edge.
            Spacer(Modifier.height(120.dp))
        }
    }
}
