/*
 * Shows the current date and time in French, refreshed every second, above two tiles with order
 * and registration counts fetched once from OrdersRepository. StatsSection keeps two pieces of
 * state: a timestamp that a loop inside LaunchedEffect rewrites, and a nullable stats response
 * that the fetch fills in when it completes. The date and time strings are rebuilt only when the
 * timestamp changes. StatTile draws each bordered tile, and both tiles show a dash until the stats
 * arrive.
 */
package com.talvizo.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvizo.data.remote.StatsResponse
import com.talvizo.data.repository.OrdersRepository
import com.talvizo.ui.icons.ThinIcons
import com.talvizo.ui.theme.iconBorder
import com.talvizo.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun StatsSection() {
    // Each write to this timestamp triggers recomposition, which re-runs the two remember(now)
    // blocks below.
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    // Null means the fetch has not finished yet. Because this is held as a state object rather
    // than a delegate, the tile row reads it through .value.
    val stats = remember { mutableStateOf<StatsResponse?>(null) }

    // Keyed on Unit, so this runs once while the section stays composed and is cancelled when it
    // leaves. The fetch runs in its own child coroutine, so the clock ticks while it is pending.
    LaunchedEffect(Unit) {
        val repo = OrdersRepository()
        // Writing the result into state recomposes the tile row, so the dashes are replaced by the
        // counts.
        launch { stats.value = repo.fetchStats() }
        while (true) {
            // The timestamp changes every second, but the HH:mm label only changes when the minute
            // rolls over, for example from 10:15:59 to 10:16:00.
            delay(1000)
            now = System.currentTimeMillis()
        }
    }

    // French weekday names start in lowercase, so the first character is uppercased to start the
    // label with a capital. A new formatter is built on each tick because the block is keyed on
    // now.
    val dateLabel = remember(now) {
        val fmt = SimpleDateFormat("EEEE d MMMM yyyy", Locale.FRENCH)
        fmt.format(Date(now)).replaceFirstChar { it.uppercase() }
    }
    val timeLabel = remember(now) {
        // 24-hour clock with no seconds, so 9:05 pm shows as "21:05".
        SimpleDateFormat("HH:mm", Locale.FRENCH).format(Date(now))
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
    ) {
        Text(
            text = dateLabel,
            color = textSecondary,
            style = MaterialTheme.typography.labelMedium
        )
        Spacer(Modifier.height(2.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = ThinIcons.clock,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurface
            )
            Spacer(Modifier.size(6.dp))
            Text(
                text = timeLabel,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.displaySmall,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(Modifier.height(16.dp))

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            val s = stats.value
            // When stats is still null, or a count is null, the safe calls fall through to the
            // dash placeholder.
            val ordersValue = s?.commandes?.toString() ?: "—"
            val inscriptionsValue = s?.inscriptions?.toString() ?: "—"
            // Both tiles take weight 1f, so they split the width left after the 12 dp spacer
            // equally.
            StatTile(
                vector = ThinIcons.receipt,
                value = ordersValue,
                label = "Commandes générées",
                modifier = Modifier.weight(1f)
            )
            Spacer(Modifier.size(12.dp))
            StatTile(
                vector = ThinIcons.userAdd,
                value = inscriptionsValue,
                label = "Inscriptions générées",
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * The caller's modifier comes first in the chain, so a weight from the parent Row still applies to
 * the tile.
 */
@Composable
private fun StatTile(
    vector: ImageVector,
    value: String,
    label: String,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .border(1.dp, iconBorder, RoundedCornerShape(16.dp))
            .padding(14.dp)
    ) {
        Icon(
            imageVector = vector,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = value,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(2.dp))
        Text(
            text = label,
            color = textSecondary,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
