/*
 * Lists every entry of NeolifeLocationsData as a clickable card with flag, country and company
 * name, and hands the tapped location to the caller through onLocationClick. Opening the screen
 * records one OPEN_LOCATION usage event. Moving to the detail screen is left to the caller.
 */
package com.talvizo.ui.screens.location

import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvizo.data.location.NeolifeLocation
import com.talvizo.data.location.NeolifeLocationsData
import com.talvizo.data.usage.UsageEvents
import com.talvizo.data.usage.UsageTracker
import com.talvizo.ui.components.ScreenTopBar
import com.talvizo.ui.icons.ThinIcons
import com.talvizo.ui.theme.textSecondary

/** Liste des filiales NeoLife par pays ; un appui ouvre l'adresse du pays. */
@Composable
fun NeolifeLocationsScreen(onBack: () -> Unit, onLocationClick: (NeolifeLocation) -> Unit) {
    // Keyed on Unit, so the event is tracked once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { UsageTracker.track(UsageEvents.OPEN_LOCATION) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        ScreenTopBar(title = "Localisations NeoLife", onBack = onBack)
        // The 10 dp spacing also applies between the intro text, the cards and the bottom spacer,
        // since all of them are list items.
        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The intro text is a list item, so it scrolls away with the country entries.
            item {
                Text(
                    "Sélectionnez votre pays pour consulter l'adresse physique de l'entreprise Neolife.",
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                    color = textSecondary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // countryCode is the item key, which keeps each card tied to its country when the list
            // changes; LazyColumn requires unique keys, so two locations with the same code cannot
            // be listed together.
            items(NeolifeLocationsData.locations, key = { it.countryCode }) { location ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .clickable { onLocationClick(location) },
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
                ) {
                    Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Decorative: the country name is shown as text beside the flag.
                        Image(
                            painter = painterResource(location.flagRes),
                            contentDescription = null,
                            modifier = Modifier.size(width = 40.dp, height = 28.dp).clip(RoundedCornerShape(4.dp))
                        )
                        Spacer(Modifier.width(14.dp))
                        // weight(1f) gives the text column the remaining width, pushing the
                        // building icon to the row's end.
                        Column(Modifier.weight(1f)) {
                            Text(location.countryName, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                            Text(location.companyName, color = textSecondary, style = MaterialTheme.typography.bodySmall)
                        }
                        // Decorative marker with no description; the tap is handled by the card.
                        Icon(ThinIcons.Building, contentDescription = null, tint = textSecondary)
                    }
                }
            }
            // Bottom spacing so the last item is not hidden
            item { Spacer(Modifier.height(110.dp)) }
        }
    }
}
