/*
 * Shows one branch location's flag, company name and contact fields, with buttons to open its map
 * link and to share its details as text. The screen only reads the NeolifeLocation it is given.
 * openUrl and shareLocation build ACTION_VIEW and ACTION_SEND intents from the same fields. A
 * missing phone or e-mail is skipped both on screen and in the shared text.
 */
package com.talvizo.ui.screens.location

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvizo.data.location.NeolifeLocation
import com.talvizo.ui.components.ScreenTopBar
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.textSecondary

/** Coordonnées d'une filiale : adresse, téléphone, e-mail, itinéraire Google Maps et partage. */
@Composable
fun NeolifeLocationDetailScreen(location: NeolifeLocation, onBack: () -> Unit) {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        ScreenTopBar(title = location.countryName, onBack = onBack)
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(20.dp)
        ) {
            // Decorative: the country name already appears in the top bar, so the flag has no
            // content description.
            Image(
                painter = painterResource(location.flagRes),
                contentDescription = null,
                modifier = Modifier.size(width = 72.dp, height = 48.dp).clip(RoundedCornerShape(6.dp))
            )
            Spacer(Modifier.height(12.dp))
            Text(location.companyName, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            Card(
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                Column(Modifier.fillMaxWidth().padding(16.dp)) {
                    InfoLine("Adresse", location.address)
                    // Phone and e-mail are optional; a null value leaves out both its label and
                    // its value.
                    location.phone?.let { InfoLine("Téléphone", it) }
                    location.email?.let { InfoLine("E-mail", it) }
                }
            }
            Spacer(Modifier.height(20.dp))
            // The map URL opens in whatever app handles it; if none does, openUrl shows a toast
            // instead.
            Button(
                onClick = { openUrl(context, location.googleMapsUrl) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = greenPrimary)
            ) {
                // The text beside the icon already names the action, so the icon has no description.
                Icon(Icons.Outlined.Map, null)
                Spacer(Modifier.width(8.dp))
                Text("Tracer l'itinéraire sur Google Maps")
            }
            Spacer(Modifier.height(10.dp))
            OutlinedButton(
                onClick = { shareLocation(context, location) },
                modifier = Modifier.fillMaxWidth()
            ) {
                Icon(Icons.Outlined.Share, null)
                Spacer(Modifier.width(8.dp))
                Text("Partager la localisation")
            }
            // Extra 120 dp at the end of the scrolling column lets the last button scroll up from
            // the bottom edge.
            Spacer(Modifier.height(120.dp))
        }
    }
}

@Composable
private fun InfoLine(label: String, value: String) {
    // Emits two Texts straight into the caller's Column, so the label sits above its value and the
    // bottom padding separates one pair from the next.
    Text(label, color = textSecondary, style = MaterialTheme.typography.labelMedium)
    Text(value, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(bottom = 10.dp))
}

private fun openUrl(context: Context, url: String) {
    try {
        // NEW_TASK lets the activity start from any Context; ActivityNotFoundException is the only
        // failure caught here.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, "Aucune application ne peut ouvrir ce lien", Toast.LENGTH_SHORT).show()
    }
}

private fun shareLocation(context: Context, location: NeolifeLocation) {
    // listOfNotNull drops a missing phone or e-mail, so a location with no phone gives four lines:
    // company, address, e-mail and map URL.
    val text = listOfNotNull(
        location.companyName,
        location.address,
        location.phone,
        location.email,
        location.googleMapsUrl
    ).joinToString("\n")
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        // The company name doubles as the subject for targets such as mail apps that use one.
        putExtra(Intent.EXTRA_SUBJECT, location.companyName)
        putExtra(Intent.EXTRA_TEXT, text)
    }
    // The chooser intent gets NEW_TASK, as openUrl's intent does.
    context.startActivity(Intent.createChooser(send, "Partager la localisation").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
