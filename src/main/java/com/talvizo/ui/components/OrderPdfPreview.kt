/*
 * Renders an order draft as a read-only form laid out like a printed order sheet inside one card.
 * OrderPdfPreview reads the draft from top to bottom. It builds a centred header and then the
 * identification fields. Next come the payment and reception option rows, where the draft's chosen
 * entry is marked, and a delivery address section that appears only for home delivery. It ends
 * with a product table and totals. Private helpers give section titles, label/value rows, option
 * boxes and the table header a shared look. The column weights in PdfTableHeader must stay in step
 * with those used for each product row, or the columns stop lining up.
 */
package com.talvizo.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talvizo.data.order.DeliveryMode
import com.talvizo.data.order.OrderDraft
import com.talvizo.data.order.PaymentMode
import com.talvizo.data.order.formatMoney
import com.talvizo.data.order.formatPv
import com.talvizo.ui.theme.greenBorder
import com.talvizo.ui.theme.greenContainer
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.textSecondary

@Composable
fun OrderPdfPreview(order: OrderDraft, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
            Column(modifier = Modifier.fillMaxWidth().padding(20.dp)) {
                Text(
                    "AFRIQUE DE L'OUEST",
                    style = MaterialTheme.typography.labelMedium,
                    color = textSecondary,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                )
                Text(
                    "BON DE COMMANDE",
                    style = MaterialTheme.typography.headlineSmall,
                    color = greenPrimary,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                )
                // The number is the date with every slash removed, so a date written as dd/mm/yyyy
                // becomes its eight digits after "NB-". ifBlank runs after the replace, so an
                // empty date, or one made only of slashes, falls back to "NB-000000".
                Text(
                    "N° : NB-${order.date.replace("/", "").ifBlank { "000000" }}",
                    style = MaterialTheme.typography.labelSmall,
                    color = textSecondary,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(12.dp))
                HorizontalDivider()

                PdfSectionTitle("1. IDENTIFICATION DU DISTRIBUTEUR")
                PdfFieldRow("ID NeoLife", order.fullId)
                PdfFieldRow("Date", order.date)
                PdfFieldRow("Nom", order.name)
                PdfFieldRow("Téléphone", order.phone)
                // A null country passes an empty string, which PdfFieldRow then shows as a dash.
                PdfFieldRow("Code pays", order.country?.let { "${it.code} — ${it.name}" } ?: "")

                PdfSectionTitle("2. MODE DE PAIEMENT")
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // One box is drawn per PaymentMode entry, and each has weight 1f, so the row
                    // is split equally among them. A box is marked only where order.paymentMode
                    // equals that entry, so if it equals none of them, every box stays unmarked.
                    PaymentMode.entries.forEach { mode ->
                        PdfOptionBox(
                            label = "${mode.code} — ${mode.label}",
                            selected = order.paymentMode == mode,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                // Unlike the other fields, this row is left out entirely when the reference is
                // blank, instead of showing a dash.
                if (order.paymentRef.isNotBlank()) {
                    PdfFieldRow("Réf. paiement", order.paymentRef)
                }

                PdfSectionTitle("3. RÉCEPTION")
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // These boxes show only the label, without a code prefix. They are marked the
                    // same way as the payment boxes, by equality with order.deliveryMode.
                    DeliveryMode.entries.forEach { mode ->
                        PdfOptionBox(
                            label = mode.label,
                            selected = order.deliveryMode == mode,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                // Section 4 is shown only for LIVRAISON. For any other mode, the visible numbering
                // jumps from 3 to 5.
                if (order.deliveryMode == DeliveryMode.LIVRAISON) {
                    PdfSectionTitle("4. ADRESSE DE LIVRAISON")
                    PdfFieldRow("Adresse", order.address)
                    PdfFieldRow("Code zone", order.zoneCode)
                }

                PdfSectionTitle("5. PRODUITS")
                // With no lines, only this message is shown. The table header and the totals block
                // are both skipped.
                if (order.lines.isEmpty()) {
                    Text(
                        "Aucun produit ajouté",
                        style = MaterialTheme.typography.bodyMedium,
                        color = textSecondary,
                    )
                } else {
                    PdfTableHeader()
                    order.lines.forEach { line ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .border(1.dp, greenBorder)
                                .padding(horizontal = 6.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The cell weights 2.4, 0.8, 0.6, 0.7, 1.0 and 1.2 add up to 6.7. For
                            // example, the name gets 2.4/6.7, about 36% of the row width left
                            // after padding. They must match the header's weights in the same
                            // order.
                            Text(line.productName, Modifier.weight(2.4f), style = MaterialTheme.typography.bodySmall)
                            Text(line.productCode.ifBlank { "—" }, Modifier.weight(0.8f), style = MaterialTheme.typography.bodySmall,
                                textAlign = TextAlign.Center)
                            // The quantity is passed straight to Text, so it is shown exactly as
                            // stored on the line.
                            Text(line.quantity, Modifier.weight(0.6f), style = MaterialTheme.typography.bodySmall,
                                textAlign = TextAlign.Center)
                            Text(line.linePv.toString(), Modifier.weight(0.7f), style = MaterialTheme.typography.bodySmall,
                                textAlign = TextAlign.Center)
                            // The unit price and the line total are both formatted in the order's
                            // activeCurrency, so every row and the grand total share one currency.
                            Text(
                                formatMoney(line.priceDouble, order.activeCurrency),
                                Modifier.weight(1.0f),
                                style = MaterialTheme.typography.bodySmall,
                                textAlign = TextAlign.End,
                            )
                            Text(
                                formatMoney(line.lineTotal, order.activeCurrency),
                                Modifier.weight(1.2f),
                                style = MaterialTheme.typography.bodySmall,
                                fontWeight = FontWeight.SemiBold,
                                textAlign = TextAlign.End,
                            )
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    // The weighted Spacer takes up all the free width, which pushes the totals
                    // column against the right edge.
                    Row(Modifier.fillMaxWidth()) {
                        Spacer(Modifier.weight(1f))
                        Column(horizontalAlignment = Alignment.End) {
                            // The PV total, quantity total and order total are read from the draft
                            // as they are and are not summed from the rows here, so they show
                            // whatever OrderDraft computes.
                            Text(
                                "PV total : ${formatPv(order.pvTotal)}",
                                color = greenPrimary,
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.titleSmall,
                            )
                            Text(
                                "Quantité totale : ${order.totalQuantity}",
                                style = MaterialTheme.typography.labelMedium,
                                color = textSecondary,
                            )
                            Text(
                                "TOTAL COMMANDE : ${formatMoney(order.orderTotal, order.activeCurrency)}",
                                style = MaterialTheme.typography.titleMedium,
                                color = greenPrimary,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun PdfSectionTitle(title: String) {
    // Top padding of 16dp separates each section from the one above, and the bottom padding of 8dp
    // sets the gap before its content.
    Text(
        text = title,
        style = MaterialTheme.typography.titleSmall,
        color = greenPrimary,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 8.dp),
    )
}

@Composable
private fun PdfFieldRow(label: String, value: String) {
    // The fixed 110dp label width makes the values of all field rows start at the same horizontal
    // position.
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            label,
            style = MaterialTheme.typography.labelMedium,
            color = textSecondary,
            modifier = Modifier.width(110.dp),
        )
        // A blank value is shown as an em dash, so an empty field still stays visible on the form.
        Text(
            value.ifBlank { "—" },
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun PdfOptionBox(label: String, selected: Boolean, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(10.dp)
    // clip comes before background so the fill follows the rounded corners. The border is given
    // the same shape so its outline matches the fill.
    Box(
        modifier = modifier
            .clip(shape)
            .background(if (selected) greenContainer else MaterialTheme.colorScheme.surface)
            .border(1.5.dp, if (selected) greenPrimary else greenBorder, shape)
            .padding(horizontal = 8.dp, vertical = 10.dp),
    ) {
        // A selected box has "X  " in front of its label, like a ticked box on a paper form, and
        // also changes colour and weight. maxLines = 2 limits how tall a long label can make the
        // box.
        Text(
            if (selected) "X  $label" else label,
            style = MaterialTheme.typography.labelMedium,
            color = if (selected) greenPrimary else MaterialTheme.colorScheme.onSurface,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 2,
        )
    }
}

@Composable
private fun PdfTableHeader() {
    Row(
        Modifier
            .fillMaxWidth()
            .background(greenContainer)
            .border(1.dp, greenBorder)
            .padding(horizontal = 6.dp, vertical = 8.dp),
    ) {
        // zip pairs each title with its weight, in the same order as the cells of a product row.
        // zip stops at the shorter list, so a title added without a matching weight would not be
        // drawn. All header titles are centred, while the Prix and Total cells in the rows are
        // end-aligned.
        listOf("Produit", "Code", "Qté", "PV", "Prix", "Total").zip(
            listOf(2.4f, 0.8f, 0.6f, 0.7f, 1.0f, 1.2f)
        ).forEach { (title, weight) ->
            Text(
                title,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(weight),
                textAlign = TextAlign.Center,
            )
        }
    }
}
