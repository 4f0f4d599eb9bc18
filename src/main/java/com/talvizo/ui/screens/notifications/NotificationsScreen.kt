/*
 * Shows the list of notifications received since the app was installed. A LaunchedEffect runs once
 * when the screen enters composition. It records an open event, asks NotificationsRepository for
 * notifications using the install timestamp stored in NotificationPrefs, sorts them, and then
 * clears the loading flag. The screen body reads two remembered values, notifications and loading,
 * and picks one of three views from them: a spinner, an empty message, or a lazy list of
 * NotificationCard rows. Each card only draws the fields of one AppNotification.
 */
package com.talvizo.ui.screens.notifications

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvizo.data.content.AppNotification
import com.talvizo.data.notifications.NotificationPrefs
import com.talvizo.data.notifications.NotificationsRepository
import com.talvizo.data.usage.UsageEvents
import com.talvizo.data.usage.UsageTracker
import com.talvizo.ui.components.ScreenTopBar
import com.talvizo.ui.icons.ThinIcons
import com.talvizo.ui.theme.greenContainer
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.iconBorder
import com.talvizo.ui.theme.textSecondary

/** Liste des notifications envoyées depuis l'installation de l'application. */
@Composable
fun NotificationsScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    // Starts as an empty list and is replaced once, when the fetch ends. Because loading also
    // starts true, this initial empty value never shows the "no notifications" message.
    var notifications by remember { mutableStateOf<List<AppNotification>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }

    // The repository never throws: a failure shows the empty state.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so the event is tracked and the list fetched once each time
        // the screen enters composition, not on every recomposition.
        UsageTracker.track(UsageEvents.OPEN_NOTIFICATIONS)
        notifications = NotificationsRepository()
            .fetchLatest(NotificationPrefs.installTimestamp(context))
            .sortedByDescending { it.id }
        // This is set only after the list is assigned, so the screen goes from the spinner
        // straight to its final content.
        loading = false
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        ScreenTopBar("Notifications", onBackClick)

        // The branches are checked in order, so loading wins over the empty check while the list
        // is still the initial empty value.
        when {
            loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = greenPrimary)
            }
            notifications.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Aucune notification pour le moment.", color = textSecondary)
            }
            else -> LazyColumn(
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 120.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Each notification gets one card. Spacing between cards and the 16/12/120 dp
                // padding come from the LazyColumn arguments above.
                items(notifications) { NotificationCard(it) }
            }
        }
    }
}

/**
 * Draws one notification as a bordered card: a 36 dp green circle holding an 18 dp icon on the
 * left, then the title, the message and an optional creation label stacked on the right.
 */
@Composable
private fun NotificationCard(notification: AppNotification) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, iconBorder),
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.Top) {
            Box(
                modifier = Modifier.size(36.dp).background(greenContainer, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(ThinIcons.notification, contentDescription = null, tint = greenPrimary, modifier = Modifier.size(18.dp))
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column all the width the icon and spacer leave. Long
            // titles and messages wrap inside the card instead of pushing past it.
            Column(Modifier.weight(1f)) {
                Text(notification.titre, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(2.dp))
                Text(notification.message, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface)
                // The spacer sits inside the same if, so a notification with a blank creeLe ends
                // right after its message, with no empty gap.
                if (notification.creeLe.isNotBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(notification.creeLe, style = MaterialTheme.typography.labelSmall, color = textSecondary)
                }
            }
        }
    }
}
