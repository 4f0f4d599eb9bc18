/*
 * Builds a form screen that collects an objective, a client name and phone, and a list of product
 * lines with quantity and unit price, then renders them as a PDF saved to downloads.
 * OrdonnanceScreen holds all state in remembered variables, and the section composables below it
 * only receive values and callbacks. Every edit goes through the local update function, which
 * replaces the draft with a transformed copy and clears the validation message. Pressing the
 * button runs validate first; only a valid draft reaches saveOrdonnancePdf in a coroutine. Its
 * result then either opens the download sheet or shows an error line.
 */
package com.talvizo.ui.screens.ordonnance

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talvizo.data.catalog.Product
import com.talvizo.data.catalog.ProductCatalog
import com.talvizo.data.ordonnance.OrdonnanceDraft
import com.talvizo.data.ordonnance.OrdonnanceLine
import com.talvizo.data.ordonnance.OrdonnanceMoney
import com.talvizo.data.ordonnance.OrdonnancePdfGenerator
import com.talvizo.data.ordonnance.OrdonnancePdfStorage
import com.talvizo.data.repository.OrdersRepository
import com.talvizo.data.usage.UsageEvents
import com.talvizo.data.usage.UsageTracker
import com.talvizo.ui.components.DownloadSuccessSheet
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.textSecondary
import com.talvizo.util.OpenSavedPdf
import kotlinx.coroutines.launch

@Composable
fun OrdonnanceScreen(onBack: () -> Unit) {
    // The whole form lives in this one value. Edits never change it in place: update assigns a
    // transformed copy, and that assignment is what makes readers recompose.
    var draft by remember { mutableStateOf(OrdonnanceDraft()) }
    // Null means no message is shown. It is set only by a failed button press and cleared by any
    // later edit through update or by a passing validation.
    var validationError by remember { mutableStateOf<String?>(null) }
    // Set to true by the add button; set back to false on dismiss or after a product is picked.
    var showProductDialog by remember { mutableStateOf(false) }

    // Catalogue : liste statique immédiate, remplacée par celle du dépôt.
    var products by remember { mutableStateOf(ProductCatalog.products) }

    // Guards against double submission in two ways: the button is disabled, and onClick also
    // returns early. It is reset once saveOrdonnancePdf returns, whatever the outcome.
    var isGenerating by remember { mutableStateOf(false) }
    // Keeps the last saved file's URI. Dismissing the sheet does not clear it; only the next
    // successful save replaces it.
    var downloadedUri by remember { mutableStateOf<Uri?>(null) }
    // Cleared at the start of each attempt and filled from result.error when no URI came back.
    var generationError by remember { mutableStateOf<String?>(null) }
    // Kept apart from downloadedUri so the sheet can be dismissed while the saved URI is kept.
    var showDownloadSheet by remember { mutableStateOf(false) }

    val context = LocalContext.current
    // Coroutines launched from this scope are cancelled when the screen leaves composition. A
    // generation still running at that point never reaches the state updates that follow it.
    val scope = rememberCoroutineScope()

    // With a Unit key this runs once each time the screen enters composition, not on
    // recompositions. Until fetchProducts returns, the dialog searches the static list. If the
    // dialog is already open when the fetch returns, its results are recomputed, because they are
    // remembered with products as a key.
    LaunchedEffect(Unit) {
        UsageTracker.track(UsageEvents.OPEN_ORDONNANCE)
        products = OrdersRepository().fetchProducts()
    }

    // Every section callback goes through here. Clearing validationError on each edit removes a
    // stale message as soon as the user changes anything.
    fun update(transform: (OrdonnanceDraft) -> OrdonnanceDraft) {
        draft = transform(draft)
        validationError = null
    }

    // Valide la saisie ; retourne le message d'erreur ou null si valide.
    fun validate(d: OrdonnanceDraft): String? = when {
        d.objectif.isBlank() -> "Veuillez saisir l'objectif de la composition."
        d.name.isBlank() -> "Veuillez saisir votre nom."
        // Only a lower bound is checked here. The phone field already keeps digits only and caps
        // them at 15, so a draft phone can never be longer than that.
        d.phone.length < 8 -> "Veuillez saisir un numéro de téléphone valide (8 à 15 chiffres)."
        d.lines.isEmpty() -> "Veuillez ajouter au moins un produit."
        // The add button is also disabled once this count is reached, so this check is a second
        // barrier.
        d.lines.size > OrdonnanceDraft.MAX_PDF_LINES -> "Le document ne peut contenir que 12 produits maximum."
        // quantityInt and priceDouble are read from each line's text fields. A single non-positive
        // line fails the whole draft.
        d.lines.any { it.quantityInt <= 0 } -> "Veuillez saisir une quantité valide pour chaque produit."
        d.lines.any { it.priceDouble <= 0.0 } -> "Veuillez saisir le prix unitaire de chaque produit."
        else -> null
    }

    // The header row stays fixed and only the body below it scrolls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
            }
            Text(
                text = "Ordonnance",
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold
            )
        }

        // weight(1f) gives the body the height left under the header. That bounded height is what
        // verticalScroll needs.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
        ) {
            Spacer(Modifier.height(12.dp))

            ObjectifSection(
                objectif = draft.objectif,
                onObjectifChange = { value -> update { it.copy(objectif = value) } }
            )
            Spacer(Modifier.height(12.dp))

            CoordonneesSection(
                name = draft.name,
                phone = draft.phone,
                onNameChange = { value -> update { it.copy(name = value) } },
                onPhoneChange = { value -> update { it.copy(phone = value) } }
            )
            Spacer(Modifier.height(12.dp))

            ProduitsSection(
                draft = draft,
                onAddProduct = { showProductDialog = true },
                onUpdateLine = { index, line ->
                    update {
                        // Replaces only the line at index, so the list keeps its size. Deletion
                        // below removes exactly one index, and later lines shift down by one. The
                        // next recomposition builds new callbacks with the new indices.
                        it.copy(lines = it.lines.mapIndexed { i, l -> if (i == index) line else l })
                    }
                },
                onDeleteLine = { index ->
                    update { it.copy(lines = it.lines.filterIndexed { i, _ -> i != index }) }
                }
            )

            // The message appears under the products and above the button. It disappears on the
            // next edit.
            validationError?.let { error ->
                Text(
                    text = error,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 12.dp)
                )
            }
            Spacer(Modifier.height(16.dp))

            Button(
                onClick = {
                    if (isGenerating) return@Button
                    val error = validate(draft)
                    if (error != null) {
                        // The error is shown twice: inline until the next edit, and as a long
                        // toast.
                        validationError = error
                        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                        return@Button
                    }
                    validationError = null
                    isGenerating = true
                    generationError = null
                    scope.launch {
                        // draft is passed as a value. Because update replaces the draft instead of
                        // mutating it, edits made while generation runs do not reach this PDF.
                        val result = saveOrdonnancePdf(context, draft)
                        // Reset before branching, so both success and failure re-enable the
                        // button.
                        isGenerating = false
                        // The download event is tracked only when a URI came back.
                        if (result.uri != null) {
                            UsageTracker.track(UsageEvents.DOWNLOAD_ORDONNANCE_PDF)
                            downloadedUri = result.uri
                            showDownloadSheet = true
                        } else {
                            generationError = result.error
                        }
                    }
                },
                enabled = !isGenerating,
                shape = RoundedCornerShape(14.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp)
            ) {
                Text("Générer le PDF")
            }

            // The indicator and its caption show only for the duration of a save.
            if (isGenerating) {
                Spacer(Modifier.height(12.dp))
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .clip(RoundedCornerShape(3.dp))
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    text = "Génération du PDF en cours...",
                    style = MaterialTheme.typography.bodySmall,
                    color = textSecondary
                )
            }

            // The message returned by saveOrdonnancePdf is inserted after a fixed prefix.
            generationError?.let { error ->
                Text(
                    text = "Génération impossible : $error",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
            Spacer(Modifier.height(120.dp))
        }
    }

    // Composed outside the column so the dialog overlays the screen. Selecting a product appends a
    // new line without checking for existing ones, so the same product picked twice gives two
    // separate lines.
    if (showProductDialog) {
        ProductSearchDialog(
            products = products,
            onDismiss = { showProductDialog = false },
            onSelect = { product ->
                update { it.copy(lines = it.lines + OrdonnanceLine.fromProduct(product)) }
                showProductDialog = false
            }
        )
    }

    // Both flags are needed. onOpen reads downloadedUri again at tap time and does nothing if it
    // is null.
    if (showDownloadSheet && downloadedUri != null) {
        DownloadSuccessSheet(
            onOpen = {
                downloadedUri?.let { OpenSavedPdf.openLocation(context, it) }
            },
            onDismiss = { showDownloadSheet = false }
        )
    }
}

/* ----------------------------- Contenu ----------------------------- */

@Composable
internal fun SectionCard(content: @Composable ColumnScope.() -> Unit) {
    // Shared wrapper used by each section: a full-width card with 16dp inner padding. Content runs
    // in a ColumnScope, so callers can use column-only modifiers.
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            content = content
        )
    }
}

/**
 * Stateless: the text is cut to 140 characters before it goes up. A 200-character paste keeps its
 * first 140 characters, and the counter never exceeds 140/140.
 */
@Composable
private fun ObjectifSection(objectif: String, onObjectifChange: (String) -> Unit) {
    SectionCard {
        Text(
            text = "Objectif de la composition",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = "Indiquez brièvement l'objectif de cette composition de produits.",
            style = MaterialTheme.typography.bodySmall,
            color = textSecondary
        )
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = objectif,
            onValueChange = { onObjectifChange(it.take(140)) },
            label = { Text("Objectif") },
            placeholder = { Text("Ex : Composition antibiotique et douleurs musculaires") },
            supportingText = { Text("${objectif.length}/140") },
            maxLines = 3,
            minLines = 2,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Stateless. The name is cut to 30 characters. The phone keeps only digits, then the first 15, so
 * typing "06-12 34" stores "061234".
 */
@Composable
private fun CoordonneesSection(
    name: String,
    phone: String,
    onNameChange: (String) -> Unit,
    onPhoneChange: (String) -> Unit
) {
    SectionCard {
        Text(
            text = "Vos coordonnées",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = name,
            onValueChange = { onNameChange(it.take(30)) },
            label = { Text("Nom du client") },
            placeholder = { Text("Ex : Paul Martin") },
            supportingText = { Text("${name.length}/30") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = phone,
            onValueChange = { onPhoneChange(it.filter { c -> c.isDigit() }.take(15)) },
            label = { Text("Téléphone") },
            placeholder = { Text("Ex : 600 00 00 00") },
            supportingText = { Text("${phone.length}/15") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Shows either an empty placeholder or one card per line, then the add button, and, when there are
 * lines, the totals. Each line's callbacks are wrapped with that line's current index before they
 * are passed up.
 */
@Composable
private fun ProduitsSection(
    draft: OrdonnanceDraft,
    onAddProduct: () -> Unit,
    onUpdateLine: (Int, OrdonnanceLine) -> Unit,
    onDeleteLine: (Int) -> Unit
) {
    SectionCard {
        Text(
            text = "Produits de la composition",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = "Le total de chaque ligne est calculé automatiquement (quantité × prix unitaire).",
            style = MaterialTheme.typography.bodySmall,
            color = textSecondary
        )
        Spacer(Modifier.height(12.dp))

        if (draft.lines.isEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    Icons.Outlined.ShoppingCart,
                    contentDescription = null,
                    modifier = Modifier.size(40.dp),
                    tint = textSecondary
                )
                Spacer(Modifier.height(10.dp))
                Text(
                    text = "Aucun produit",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "Ajoutez votre premier produit pour commencer.",
                    style = MaterialTheme.typography.bodySmall,
                    color = textSecondary,
                    textAlign = TextAlign.Center
                )
            }
        } else {
            // Lines are laid out eagerly instead of in a lazy list. This column sits inside a
            // vertically scrolling parent, where a nested lazy list would get unbounded height.
            // The count is bounded by MAX_PDF_LINES.
            draft.lines.forEachIndexed { index, line ->
                OrdonnanceLineCard(
                    line = line,
                    onUpdate = { onUpdateLine(index, it) },
                    onDelete = { onDeleteLine(index) }
                )
                Spacer(Modifier.height(8.dp))
            }
        }

        Spacer(Modifier.height(4.dp))
        // Disabled once the line count reaches MAX_PDF_LINES, which is the only way the dialog,
        // and so a new line, can be opened.
        OutlinedButton(
            onClick = onAddProduct,
            enabled = draft.lines.size < OrdonnanceDraft.MAX_PDF_LINES,
            shape = RoundedCornerShape(14.dp),
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp)
        ) {
            Text("Ajouter un produit (${draft.lines.size}/12)")
        }

        // Totals come from the draft's totalQuantity and total. They are formatted through
        // OrdonnanceMoney and recomputed on every edit.
        if (draft.lines.isNotEmpty()) {
            Spacer(Modifier.height(16.dp))
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                Text(
                    text = "Quantité totale : ${draft.totalQuantity}",
                    style = MaterialTheme.typography.titleSmall,
                    color = greenPrimary,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.weight(1f))
                Text(
                    text = "TOTAL : ${OrdonnanceMoney.format(draft.total)}",
                    style = MaterialTheme.typography.titleSmall,
                    color = greenPrimary,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.height(6.dp))
            Text(
                text = "Le TOTAL est calculé automatiquement à partir des lignes.",
                style = MaterialTheme.typography.labelMedium,
                color = textSecondary
            )
        }
    }
}

/**
 * Stateless card for one line. Each edit sends up a copy of the line with one field changed, and
 * ProduitsSection turns that into a replacement at this line's index.
 */
@Composable
private fun OrdonnanceLineCard(
    line: OrdonnanceLine,
    onUpdate: (OrdonnanceLine) -> Unit,
    onDelete: () -> Unit
) {
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = line.productName,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = "Code ${line.productCode}",
                        style = MaterialTheme.typography.labelMedium,
                        color = textSecondary
                    )
                }
                IconButton(onClick = onDelete) {
                    Icon(Icons.Outlined.Delete, contentDescription = null)
                }
            }
            Spacer(Modifier.height(10.dp))

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                OutlinedTextField(
                    value = line.quantity,
                    onValueChange = { onUpdate(line.copy(quantity = it.filter { c -> c.isDigit() }.take(4))) },
                    label = { Text("Quantité") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    modifier = Modifier.weight(1f)
                )
                OutlinedTextField(
                    value = line.unitPrice,
                    onValueChange = { onUpdate(line.copy(unitPrice = it.filter { c -> c.isDigit() || c == '.' }.take(10))) },
                    label = { Text("Prix unitaire") },
                    suffix = { Text("FCFA") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    modifier = Modifier.weight(1.4f)
                )
            }

            Spacer(Modifier.height(10.dp))
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                Text(
                    text = "Total (calculé) :",
                    style = MaterialTheme.typography.labelMedium,
                    color = textSecondary
                )
                Spacer(Modifier.weight(1f))
                // Shows lineTotal as OrdonnanceMoney formats it. It changes with every quantity or
                // price edit, since the card recomposes with the new line.
                Text(
                    text = OrdonnanceMoney.format(line.lineTotal),
                    style = MaterialTheme.typography.titleSmall,
                    color = greenPrimary,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * The dialog's query is local, so it starts empty each time the dialog opens: closing removes the
 * dialog from composition. There is no confirm button; picking a result is the only way to select
 * a product.
 */
@Composable
private fun ProductSearchDialog(
    products: List<Product>,
    onDismiss: () -> Unit,
    onSelect: (Product) -> Unit
) {
    var query by remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("Fermer") } },
        title = { Text("Rechercher un produit") },
        text = {
            Column {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = { Text("Code ou nom du produit...") },
                    leadingIcon = { Icon(Icons.Outlined.Search, null) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(4.dp))
                HorizontalDivider()
                // The results are filtered only when the query or the product list changes, not on
                // every recomposition. Which products count as a match is decided by
                // Product.matches.
                val results = remember(query, products) {
                    products.filter { it.matches(query) }
                }
                LazyColumn(modifier = Modifier.height(340.dp)) {
                    if (results.isEmpty()) {
                        item {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 28.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = "Aucun produit trouvé",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = textSecondary
                                )
                            }
                        }
                    } else {
                        // Product codes must be unique within results, because a LazyColumn
                        // rejects duplicate keys. Each item receives the full results list and its
                        // index, not just its product.
                        itemsIndexed(results, key = { _, product -> product.code }) { index, _ ->
                            ProductSearchItem(index = index, items = results, onSelect = onSelect)
                        }
                    }
                }
            }
        }
    )
}

/**
 * On success uri is set and error is null; on failure uri is null and error holds the message
 * shown after the screen's prefix.
 */
private data class OrdonnanceDownloadResult(val uri: Uri?, val error: String? = null)

/**
 * Generation and saving each have their own catch, so the message says which stage failed.
 * Failures come back as a result instead of being thrown, which lets the button's coroutine always
 * reach the line that resets isGenerating.
 */
private suspend fun saveOrdonnancePdf(context: Context, draft: OrdonnanceDraft): OrdonnanceDownloadResult {
    val bytes = try {
        OrdonnancePdfGenerator.generate(context, draft)
    } catch (e: Exception) {
        // The exception message goes into the text, with a fixed fallback when the exception has
        // none.
        return OrdonnanceDownloadResult(
            null,
            "génération du document impossible (${e.message ?: "erreur inconnue"})"
        )
    }
    /**
     * A null or empty byte array counts as a failure, with its own message, and nothing is written
     * to storage.
     */
    if (bytes == null || bytes.isEmpty()) {
        return OrdonnanceDownloadResult(null, "document source introuvable ou invalide")
    }
    return try {
        // The file name is taken from the storage helper, and the URI that saveToDownloads returns
        // becomes the success result.
        val fileName = OrdonnancePdfStorage.fileName()
        val uri = OrdonnancePdfStorage.saveToDownloads(context, bytes, fileName)
        OrdonnanceDownloadResult(uri)
    } catch (e: Exception) {
        OrdonnanceDownloadResult(
            null,
            "enregistrement du fichier impossible (${e.message ?: "erreur inconnue"})"
        )
    }
}
