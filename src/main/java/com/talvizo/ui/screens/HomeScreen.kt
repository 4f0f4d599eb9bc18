/*
 * Builds the home screen: a fixed header above a scrolling column that holds an optional update
 * banner, slides, announcements and three shortcut grids. On first composition one effect
 * evaluates the fetched update info against the installed version code, and only then loads
 * announcements. Both results go into remembered state, so the screen first draws with no banner
 * and an empty announcements list, then recomposes as each value arrives. Tapping the banner
 * records a usage event and passes the APK URL to the system. All navigation goes through the
 * onNavigate callback as route strings.
 */
package com.talvizo.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.material3.Button
import androidx.compose.material3.Card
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
import com.talvizo.data.MockData
import com.talvizo.data.content.Announcement
import com.talvizo.data.content.ContentRepository
import com.talvizo.data.update.AppUpdatePolicy
import com.talvizo.data.update.AppUpdateState
import com.talvizo.data.update.UpdateChecker
import com.talvizo.data.usage.UsageEvents
import com.talvizo.data.usage.UsageTracker
import com.talvizo.navigation.Routes
import com.talvizo.ui.components.AnnouncementsSection
import com.talvizo.ui.components.AppHeader
import com.talvizo.ui.components.SectionTitle
import com.talvizo.ui.components.ShortcutGrid
import com.talvizo.ui.components.SlidesSection
import com.talvizo.ui.theme.GreenPrimary

@Composable
fun HomeScreen(onNavigate: (String) -> Unit) {
    val context = LocalContext.current
    // Stays null until the effect assigns it, and evaluate's result may itself be null; in both
    // cases no banner is drawn.
    var update by remember { mutableStateOf<AppUpdateState?>(null) }
    var announcements by remember { mutableStateOf<List<Announcement>>(emptyList()) }

    // The Unit key makes the fetch run once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        update = AppUpdatePolicy.evaluate(
            UpdateChecker.fetch(),
            UpdateChecker.currentVersionCode(context),
        )
        // Runs only after the update step has returned, so a slow update fetch also delays
        // announcements.
        announcements = ContentRepository(context).fetchAnnouncements()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
    ) {
        AppHeader(onNavigate)

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(top = 16.dp, bottom = 24.dp),
        ) {
            // Le bandeau n'est affiché que pour une mise à jour non forcée.
            val shown = update?.takeIf { !it.forced }
            // The local val gives the click lambda a fixed non-null state instead of reading the
            // delegated var again later.
            if (shown != null) {
                // The event label prefixes the version name with "v", so versionName "2.3" is
                // tracked as "v2.3". It is recorded before the URL is opened, even when the URL
                // turns out to be blank.
                UpdateBanner(
                    state = shown,
                    onUpdate = {
                        UsageTracker.track(UsageEvents.UPDATE_CLICKED, "v${shown.info.versionName}")
                        openApkUrl(context, shown.info.apkUrl)
                    },
                )
                Spacer(Modifier.height(12.dp))
            }

            SlidesSection()

            SectionTitle("Action")
            // The three grids differ only in their shortcut list and the numeric argument: 4, 4,
            // then 3.
            ShortcutGrid(MockData.actionShortcuts, 4, onNavigate)

            AnnouncementsSection(
                announcements,
                { announcement ->
                    onNavigate(Routes.announcementDetail(announcement.id))
                },
            )

            SectionTitle("Services")
            ShortcutGrid(MockData.serviceShortcuts, 4, onNavigate)

            SectionTitle("Raccourcis")
            ShortcutGrid(MockData.raccourciShortcuts, 3, onNavigate)

            Spacer(Modifier.height(120.dp))
        }
    }
}

private fun openApkUrl(context: Context, url: String) {
    // A blank URL returns early, so the tap only records the tracking event.
    if (url.isBlank()) return
    // Un échec d'ouverture du lien est ignoré.
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
}

@Composable
private fun UpdateBanner(
    state: AppUpdateState,
    onUpdate: () -> Unit,
) {
    // The whole card and the button both call onUpdate, so either tap tracks the event and opens
    // the link.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clickable(onClick = onUpdate),
        shape = RoundedCornerShape(14.dp),
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has a null description because the text beside it carries the message for
            // accessibility services.
            Icon(Icons.Outlined.SystemUpdate, contentDescription = null, tint = GreenPrimary)
            Spacer(Modifier.width(10.dp))
            // weight(1f) lets the text take the remaining row width, which keeps the button
            // against the trailing edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Nouvelle version ${state.info.versionName} disponible",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    "Touchez pour mettre à jour l'application.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Button(onClick = onUpdate, shape = RoundedCornerShape(10.dp)) { Text("Mettre à jour") }
        }
    }
}
