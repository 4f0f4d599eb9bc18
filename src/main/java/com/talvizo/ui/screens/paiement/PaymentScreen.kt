/*
 * Shows every payment country from PaymentData as a selectable card and passes the chosen
 * PaymentCountry to onContinue, but only when an available country is selected. The selection is
 * held as state in PaymentScreen. Each CountryRow gets a boolean derived from it and writes back
 * through its onClick, so a tap recomposes the list and the footer together. An unavailable
 * country can still be selected: the footer then shows an error line and keeps the button
 * disabled. Opening the screen records one usage event.
 */
package com.talvizo.ui.screens.paiement

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvizo.data.PaymentCountry
import com.talvizo.data.PaymentData
import com.talvizo.data.usage.UsageEvents
import com.talvizo.data.usage.UsageTracker
import com.talvizo.ui.screens.order.TopBar
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.textSecondary

/** Choix du pays de paiement : seuls les pays disponibles permettent de continuer. */
@Composable
fun PaymentScreen(onBack: () -> Unit, onContinue: (PaymentCountry) -> Unit) {
    // Starts on PaymentData.firstAvailable() and may be null, which the footer treats as nothing
    // chosen. remember keeps the choice across recompositions only, so recreating the activity
    // resets it to the first available country.
    var selected by remember { mutableStateOf(PaymentData.firstAvailable()) }

    // Keyed on Unit, the effect runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { UsageTracker.track(UsageEvents.OPEN_PAIEMENT) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        TopBar(title = "Paiement", onBack = onBack)

        Text(
            text = "Choisissez le pays depuis lequel vous payez.",
            style = MaterialTheme.typography.bodyMedium,
            color = textSecondary,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)
        )

        // weight(1f) gives the list only the height left over, so the footer below stays on screen
        // however many countries there are.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 20.dp)
        ) {
            // Rows are keyed and matched by code, so codes must be unique. LazyColumn rejects
            // duplicate keys at runtime, and two countries sharing a code would both show as
            // selected.
            items(PaymentData.countries, key = { it.code }) { country ->
                CountryRow(
                    country = country,
                    selected = selected?.code == country.code,
                    onClick = { selected = country }
                )
                Spacer(Modifier.height(8.dp))
            }
        }

        Column(modifier = Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 120.dp)) {
            // Copied into a local val because the delegated state cannot be smart-cast; the null
            // check, the error text and the button lambda then all see the same value.
            val current = selected
            if (current != null && !current.available) {
                Text(
                    text = "Le paiement n'est pas encore disponible pour ${current.name}.",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
            }
            // Enabled only when available is exactly true, so both a null selection and an
            // unavailable country leave it off; the let still guards against null.
            Button(
                onClick = { current?.let(onContinue) },
                enabled = current?.available == true,
                shape = RoundedCornerShape(14.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp)
            ) {
                Text("Continuer")
            }
        }
    }
}

/**
 * One tappable card per country. The whole row and its RadioButton call the same onClick, so
 * tapping either one selects the country. clickable comes before padding, so the touch area
 * includes the padding.
 */
@Composable
private fun CountryRow(country: PaymentCountry, selected: Boolean, onClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CountryFlag(country)
            Spacer(Modifier.width(12.dp))
            // weight(1f) takes all the free width, which pushes the radio button to the end of the
            // row.
            Column(modifier = Modifier.weight(1f)) {
                Text(country.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                Text(
                    text = if (country.available) "Disponible" else "Bientôt disponible",
                    style = MaterialTheme.typography.labelMedium,
                    color = if (country.available) greenPrimary else textSecondary
                )
            }
            RadioButton(selected = selected, onClick = onClick)
        }
    }
}

/** Drapeau du pays, aux coins arrondis. */
@Composable
internal fun CountryFlag(country: PaymentCountry) {
    // The flag carries no content description; the country name shown beside it in CountryRow is
    // the readable label. clip rounds the 36 by 24 dp image at 4 dp.
    Image(
        painter = painterResource(country.flagRes),
        contentDescription = null,
        modifier = Modifier
            .size(width = 36.dp, height = 24.dp)
            .clip(RoundedCornerShape(4.dp))
    )
}
