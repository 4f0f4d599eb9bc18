/*
 * Shows the payment screen for one PaymentCountry: a fixed top bar with a back action, then a
 * scrolling column with the country's flag and name and a card holding its USSD code. When
 * country.ussd is null, the card shows a fallback message and no action buttons appear. When a
 * code exists, two buttons follow: one opens the phone dialer prefilled with the code and one
 * copies it to the clipboard. The screen keeps no state besides scroll position, so everything it
 * shows comes from the country argument.
 */
package com.talvizo.ui.screens.paiement

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvizo.data.PaymentCountry
import com.talvizo.ui.screens.order.TopBar
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.textSecondary

/** Code USSD de paiement du pays choisi, à copier ou à composer. */
@Composable
fun PaymentFormScreen(country: PaymentCountry, onBackClick: () -> Unit) {
    // Read here during composition because startActivity runs later inside the click lambda, where
    // composition locals cannot be read.
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Reading it once into a local val lets the null checks below smart-cast it to String inside
    // the if block and both click lambdas.
    val ussd = country.ussd

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        TopBar(title = "Paiement", onBack = onBackClick)

        // Only this inner column scrolls, so the top bar stays in place while the buttons remain
        // reachable on short screens.
        Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CountryFlag(country)
                Spacer(Modifier.width(12.dp))
                Text(country.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(16.dp))

            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Code USSD de paiement", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = "Composez ce code depuis votre téléphone pour effectuer le paiement.",
                        style = MaterialTheme.typography.bodySmall,
                        color = textSecondary
                    )
                    Spacer(Modifier.height(12.dp))
                    // A null code shows the fallback sentence in the secondary color, and a real
                    // code is shown in green.
                    Text(
                        text = ussd ?: "Aucun code de paiement pour ce pays.",
                        style = MaterialTheme.typography.titleMedium,
                        color = if (ussd != null) greenPrimary else textSecondary,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Both actions need a non-null code, so they are left out entirely rather than shown
            // disabled.
            if (ussd != null) {
                // Uri.encode turns any '#' in the code into %23, because a raw '#' in a tel: URI
                // would start a fragment and cut the code off. runCatching swallows the failure
                // when no app handles ACTION_DIAL, so the tap then does nothing.
                Spacer(Modifier.height(16.dp))
                // ACTION_DIAL only fills the dialer; the user still confirms the call.
                Button(
                    onClick = {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(ussd)))
                        runCatching { context.startActivity(intent) }
                    },
                    shape = RoundedCornerShape(14.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(54.dp)
                ) {
                    Text("Composer le code")
                }
                Spacer(Modifier.height(10.dp))
                // The copied text is the raw, unencoded code, so the pasted value matches what the
                // card shows.
                OutlinedButton(
                    onClick = { clipboard.setText(AnnotatedString(ussd)) },
                    shape = RoundedCornerShape(14.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(54.dp)
                ) {
                    Text("Copier le code")
                }
            }
            // Leaves empty space below the last element when the column is scrolled to its end.
            Spacer(Modifier.height(100.dp))
        }
    }
}
