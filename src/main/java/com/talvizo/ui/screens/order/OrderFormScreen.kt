/*
 * Lets a user create an order and see recent ones. OrderFormScreen loads recent orders from
 * OrdersRepository and shows them in RecentListScreen. Tapping "new" swaps in OrderWizard. The
 * wizard keeps one OrderDraft in state and moves through OrderStep values. Each step composable
 * gets the draft plus an update function that replaces it and clears the validation message, and
 * "Suivant" calls validateStep before advancing. At RECAP the draft is submitted; on success the
 * wizard moves to PREVIEW, where saveOrderPdf or shareOrderPdf builds the PDF through
 * OrderPdfGenerator and OrderPdfStorage. Closing the wizard bumps reloadKey, so the recent list is
 * fetched again.
 */
package com.talvizo.ui.screens.order

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Delete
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
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talvizo.data.catalog.Product
import com.talvizo.data.catalog.ProductCatalog
import com.talvizo.data.order.Countries
import com.talvizo.data.order.Currencies
import com.talvizo.data.order.DeliveryMode
import com.talvizo.data.order.OrderDraft
import com.talvizo.data.order.OrderLine
import com.talvizo.data.order.OrderPdfGenerator
import com.talvizo.data.order.OrderPdfStorage
import com.talvizo.data.order.PaymentMode
import com.talvizo.data.order.PaymentRefFormat
import com.talvizo.data.order.formatMoney
import com.talvizo.data.order.formatPv
import com.talvizo.data.remote.OrderSummary
import com.talvizo.data.repository.OrdersRepository
import com.talvizo.data.usage.UsageEvents
import com.talvizo.data.usage.UsageTracker
import com.talvizo.ui.components.DownloadSuccessSheet
import com.talvizo.ui.components.OrderPdfPreview
import com.talvizo.ui.icons.ThinIcons
import com.talvizo.ui.screens.ordonnance.SectionCard
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.textSecondary
import com.talvizo.util.OpenSavedPdf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * The declaration order is the order of the wizard, and title is shown in the header subtitle.
 * ADRESSE is filtered out of the active steps unless delivery is chosen.
 */
private enum class OrderStep(val title: String) {
    IDENTIFICATION("Identification"),
    COORDONNEES("Coordonnées"),
    PAIEMENT("Paiement"),
    RECEPTION("Réception"),
    ADRESSE("Adresse de livraison"),
    PRODUITS("Produits"),
    RECAP("Vérification"),
    PREVIEW("Bon de commande")
}

/**
 * SENDING blocks a second submission while one is in flight. SENT makes back leave the wizard.
 * FAILED shows sendError under the confirm button.
 */
private enum class SendStatus { IDLE, SENDING, SENT, FAILED }

/**
 * A non-null uri means the PDF was saved; otherwise error carries the message shown under the
 * buttons.
 */
private data class DownloadResult(val uri: Uri?, val error: String? = null)

/** Nombre de commandes récentes demandées au serveur. */
private const val RECENT_ORDERS_LIMIT = 10

/** Rangées produits du bon de commande (la 21e porte les totaux). */
private const val MAX_LINES = 20

/**
 * Hosts either the wizard or the recent-orders list, never both at once. The list state, the
 * loading flag and reloadKey live here, so they survive while the wizard is open.
 */
@Composable
fun OrderFormScreen(onBack: () -> Unit) {
    val repository = remember { OrdersRepository() }
    var showWizard by remember { mutableStateOf(false) }
    // null = échec du chargement (message dans ordersError).
    var recentOrders by remember { mutableStateOf<List<OrderSummary>?>(emptyList()) }
    var ordersError by remember { mutableStateOf<String?>(null) }
    // Starts true, so the first frame shows a progress bar rather than "Aucune commande" before
    // the first fetch returns.
    var isLoading by remember { mutableStateOf(true) }
    // Incremented when the wizard closes, so a just-sent order shows in the list.
    var reloadKey by remember { mutableIntStateOf(0) }

    LaunchedEffect(Unit) { UsageTracker.track(UsageEvents.OPEN_COMMANDE) }
    // Runs on entry with reloadKey 0 and again each time reloadKey changes. isLoading is set back
    // to true, so a reload also shows the progress bar.
    LaunchedEffect(reloadKey) {
        isLoading = true
        val orders = repository.fetchOrders(RECENT_ORDERS_LIMIT)
        recentOrders = orders
        // An error message is kept only when the fetch returned null, and falls back to "erreur
        // inconnue" if the repository has no lastError. A successful fetch clears any earlier
        // message.
        ordersError = if (orders == null) repository.lastError ?: "erreur inconnue" else null
        isLoading = false
    }

    // While the wizard is open, the function returns right after composing it. The wizard's
    // remembered state is dropped when it leaves composition, so each new order starts from a
    // fresh draft.
    if (showWizard) {
        OrderWizard(repository = repository, onClose = {
            showWizard = false
            reloadKey++
        })
        return
    }

    RecentListScreen(
        title = "Commandes",
        onBack = onBack,
        newIcon = Icons.Outlined.Add,
        newLabel = "Nouvelle commande",
        onNew = { showWizard = true },
        listTitle = "Commandes récentes",
        listTitleStyle = MaterialTheme.typography.titleMedium
    ) {
        // A local val lets the when below smart-cast orders to non-null. A delegated property read
        // directly cannot be smart-cast.
        val orders = recentOrders
        when {
            isLoading -> LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            // orders is null only after a failed fetch, so this branch shows the stored error
            // text.
            orders == null -> Text(
                text = "Impossible de charger vos commandes : $ordersError",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
            orders.isEmpty() -> Text(
                text = "Aucune commande pour le moment.",
                style = MaterialTheme.typography.bodySmall,
                color = textSecondary
            )
            else -> orders.forEach { order ->
                RecentOrderCard(order)
                // The orders are laid out as plain children of the scrolling column that
                // RecentListScreen provides, with an 8 dp gap after each card.
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}

/**
 * Écran liste des formulaires : en-tête, bouton de nouvelle saisie, puis la liste récente ([content])
 * sous son titre.
 */
@Composable
internal fun RecentListScreen(
    title: String,
    onBack: () -> Unit,
    newIcon: ImageVector,
    newLabel: String,
    onNew: () -> Unit,
    listTitle: String,
    listTitleStyle: TextStyle,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        TopBar(title = title, onBack = onBack)
        // weight(1f) lets this column fill the height under the top bar and scroll on its own.
        // content runs inside this verticalScroll, so callers add plain children, as
        // OrderFormScreen does with forEach.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
        ) {
            Spacer(Modifier.height(12.dp))
            Button(
                onClick = onNew,
                shape = RoundedCornerShape(14.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp)
            ) {
                Icon(newIcon, contentDescription = null)
                Spacer(Modifier.size(8.dp))
                Text(newLabel)
            }
            Spacer(Modifier.height(20.dp))
            Text(text = listTitle, style = listTitleStyle, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            // The caller's list appears between the list title and a 120 dp bottom spacer, which
            // lets the last item scroll clear of the bottom edge.
            content()
            Spacer(Modifier.height(120.dp))
        }
    }
}

/** En-tête des écrans de formulaire : flèche retour, titre et, au besoin, un sous-titre. */
@Composable
internal fun TopBar(title: String, onBack: () -> Unit, subtitle: String? = null) {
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
        Column {
            Text(
                text = title,
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold
            )
            // Only the wizard passes a subtitle (its step counter); with null, the title stands
            // alone.
            subtitle?.let { Text(it, style = MaterialTheme.typography.labelMedium, color = textSecondary) }
        }
    }
}

/**
 * Shows one OrderSummary: number, date and name, payment label and status, with the total
 * formatted in the currency of the order's country.
 */
@Composable
private fun RecentOrderCard(order: OrderSummary) {
    SectionCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(ThinIcons.Receipt, contentDescription = null, tint = greenPrimary, modifier = Modifier.size(28.dp))
            Spacer(Modifier.size(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text("N° ${order.numero}", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                Text(
                    text = "${order.dateCommande} · ${order.nom}",
                    style = MaterialTheme.typography.labelMedium,
                    color = textSecondary
                )
                // Maps the stored payment code to its PaymentMode label. A code with no matching
                // entry is shown as is.
                Text(
                    text = PaymentMode.entries.find { it.code == order.modePaiement }?.label ?: order.modePaiement,
                    style = MaterialTheme.typography.labelMedium,
                    color = textSecondary
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = formatMoney(order.totalMontant, Currencies.forCountryName(order.pays)),
                    style = MaterialTheme.typography.titleSmall,
                    color = greenPrimary,
                    fontWeight = FontWeight.Bold
                )
                Text(order.statut, style = MaterialTheme.typography.labelMedium, color = textSecondary)
            }
        }
    }
}

/* ----------------------------- Assistant de commande ----------------------------- */

@Composable
private fun OrderWizard(repository: OrdersRepository, onClose: () -> Unit) {
    // All wizard state lives in this composable. It is discarded when OrderFormScreen stops
    // composing it after onClose.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The single source of truth for every step, replaced as a whole by update and never mutated
    // in place. The date is prefilled with today in dd/MM/yyyy, which fits the pattern
    // validateStep checks.
    var draft by remember {
        mutableStateOf(OrderDraft(date = SimpleDateFormat("dd/MM/yyyy", Locale.FRENCH).format(Date())))
    }
    var step by remember { mutableStateOf(OrderStep.IDENTIFICATION) }
    var validationError by remember { mutableStateOf<String?>(null) }
    // Starts with the local catalog so the search dialog has items right away. The LaunchedEffect
    // below replaces it with the repository's list.
    var products by remember { mutableStateOf(ProductCatalog.products) }
    var showProductDialog by remember { mutableStateOf(false) }

    var sendStatus by remember { mutableStateOf(SendStatus.IDLE) }
    var sendError by remember { mutableStateOf<String?>(null) }
    var orderNumber by remember { mutableStateOf<String?>(null) }

    // This state is shared by the download and share buttons. isGenerating disables both while
    // either one is building a PDF.
    var isGenerating by remember { mutableStateOf(false) }
    var downloadedUri by remember { mutableStateOf<Uri?>(null) }
    var generationError by remember { mutableStateOf<String?>(null) }
    var showDownloadSheet by remember { mutableStateOf(false) }

    // Runs once per wizard opening: it records the open event and then fetches the product list
    // for the search dialog.
    LaunchedEffect(Unit) {
        UsageTracker.track(UsageEvents.OPEN_NEW_ORDER)
        products = repository.fetchProducts()
    }

    // The address step is shown only for delivery.
    val steps = OrderStep.entries.filter { it != OrderStep.ADRESSE || draft.deliveryMode == DeliveryMode.LIVRAISON }
    // The position in the filtered list drives the header and progress bar. With collection (or no
    // mode chosen yet) there are 7 steps, and PRODUITS is index 4, shown as "Étape 5/7". With
    // delivery there are 8 steps, and PRODUITS is index 5, shown as "Étape 6/8".
    val index = steps.indexOf(step)

    // Every edit from the step composables comes through here. Clearing validationError makes an
    // earlier error disappear as soon as the user changes something.
    fun update(transform: (OrderDraft) -> OrderDraft) {
        draft = transform(draft)
        validationError = null
    }

    // Once the order is sent, back leaves the wizard rather than reopening the sent draft.
    fun goBack() {
        validationError = null
        // On the first step index is 0, so back closes the wizard instead of reading steps[-1].
        if (index <= 0 || sendStatus == SendStatus.SENT) onClose() else step = steps[index - 1]
    }
    // System back, the top bar arrow and "Précédent" all share goBack, so they behave the same on
    // every step.
    BackHandler(onBack = ::goBack)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        TopBar(
            title = "Nouvelle commande",
            subtitle = "Étape ${index + 1}/${steps.size} — ${step.title}",
            onBack = ::goBack
        )
        // For example, step 1 of 8 gives (0 + 1) / 8 = 0.125; the final PREVIEW step fills the
        // bar.
        LinearProgressIndicator(
            progress = { (index + 1f) / steps.size },
            modifier = Modifier.fillMaxWidth()
        )

        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
        ) {
            Spacer(Modifier.height(12.dp))
            // Each step gets the current draft and a reference to update. RECAP only reads the
            // draft, and PREVIEW renders it as the order form.
            when (step) {
                OrderStep.IDENTIFICATION -> IdentificationStep(draft, ::update)
                OrderStep.COORDONNEES -> CoordonneesStep(draft, ::update)
                OrderStep.PAIEMENT -> PaiementStep(draft, ::update)
                OrderStep.RECEPTION -> ReceptionStep(draft, ::update)
                OrderStep.ADRESSE -> AdresseStep(draft, ::update)
                OrderStep.PRODUITS -> ProduitsStep(draft, ::update, onAddProduct = { showProductDialog = true })
                OrderStep.RECAP -> RecapStep(draft)
                OrderStep.PREVIEW -> {
                    // The header appears only when the server returned a number; the preview
                    // itself is drawn from the local draft.
                    orderNumber?.let {
                        Text(
                            text = "Commande N° $it enregistrée",
                            color = greenPrimary,
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.height(8.dp))
                    }
                    OrderPdfPreview(order = draft, modifier = Modifier.fillMaxWidth())
                }
            }

            validationError?.let { error ->
                Text(
                    text = error,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 12.dp)
                )
            }
            Spacer(Modifier.height(16.dp))

            // This second when picks the footer: confirm on RECAP, download/share/finish on
            // PREVIEW, and Précédent/Suivant on every earlier step.
            when (step) {
                OrderStep.RECAP -> {
                    // The early return and the enabled flag both stop a second tap from starting a
                    // duplicate submission while SENDING.
                    Button(
                        onClick = {
                            if (sendStatus == SendStatus.SENDING) return@Button
                            sendStatus = SendStatus.SENDING
                            sendError = null
                            scope.launch {
                                // submitOrder rethrows network errors; a server refusal comes back
                                // as the response.
                                val result = runCatching { repository.submitOrder(draft) }
                                // getOrNull gives null when submitOrder threw, so both a network
                                // failure and a refusal take the else branch.
                                val response = result.getOrNull()
                                // Only an explicit success moves on to PREVIEW. Once sendStatus is
                                // SENT, back closes the wizard instead of returning to RECAP.
                                if (response?.success == true) {
                                    sendStatus = SendStatus.SENT
                                    orderNumber = response.numero
                                    step = OrderStep.PREVIEW
                                } else {
                                    sendStatus = SendStatus.FAILED
                                    // The server's error text wins, then the exception message,
                                    // then a fixed fallback.
                                    sendError = response?.error ?: result.exceptionOrNull()?.message ?: "erreur inconnue"
                                }
                            }
                        },
                        enabled = sendStatus != SendStatus.SENDING,
                        shape = RoundedCornerShape(14.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(54.dp)
                    ) {
                        Text("Confirmer la commande")
                    }
                    if (sendStatus == SendStatus.SENDING) {
                        Spacer(Modifier.height(12.dp))
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        Text("Envoi de la commande...", style = MaterialTheme.typography.bodySmall, color = textSecondary)
                    }
                    if (sendStatus == SendStatus.FAILED) {
                        Text(
                            text = "Envoi impossible : $sendError",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(top = 8.dp)
                        )
                    }
                }
                OrderStep.PREVIEW -> {
                    Button(
                        onClick = {
                            if (isGenerating) return@Button
                            isGenerating = true
                            generationError = null
                            scope.launch {
                                // isGenerating is reset before the branch, so the buttons come
                                // back whether saving worked or not.
                                val result = saveOrderPdf(context, draft)
                                isGenerating = false
                                if (result.uri != null) {
                                    // The download event is recorded only for a saved file, tagged
                                    // with the server order number (null if none was returned).
                                    UsageTracker.track(UsageEvents.DOWNLOAD_ORDER_PDF, orderNumber)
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
                        Text("Télécharger le PDF")
                    }
                    Spacer(Modifier.height(10.dp))
                    OutlinedButton(
                        onClick = {
                            if (isGenerating) return@OutlinedButton
                            isGenerating = true
                            generationError = null
                            scope.launch {
                                // shareOrderPdf returns null on success, so this assignment also
                                // clears an earlier error message.
                                generationError = shareOrderPdf(context, draft)
                                isGenerating = false
                            }
                        },
                        enabled = !isGenerating,
                        shape = RoundedCornerShape(14.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(54.dp)
                    ) {
                        Icon(ThinIcons.shareOutline, contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.size(8.dp))
                        Text("Partager")
                    }
                    if (isGenerating) {
                        Spacer(Modifier.height(12.dp))
                        LinearProgressIndicator(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(6.dp)
                                .clip(RoundedCornerShape(3.dp))
                        )
                        Spacer(Modifier.height(6.dp))
                        Text("Génération du PDF en cours...", style = MaterialTheme.typography.bodySmall, color = textSecondary)
                    }
                    generationError?.let { error ->
                        Text(
                            text = "Génération impossible : $error",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(top = 8.dp)
                        )
                    }
                    // Closes the wizard directly; OrderFormScreen then bumps reloadKey, so the new
                    // order shows up in the list.
                    TextButton(onClick = onClose, modifier = Modifier.fillMaxWidth()) { Text("Terminer") }
                }
                else -> Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedButton(
                        onClick = ::goBack,
                        shape = RoundedCornerShape(14.dp),
                        modifier = Modifier
                            .weight(1f)
                            .height(54.dp)
                    ) {
                        Text("Précédent")
                    }
                    // This branch covers only the steps before RECAP, so index + 1 always points
                    // at a real next step, which is RECAP at the latest.
                    Button(
                        onClick = {
                            val error = validateStep(step, draft)
                            if (error != null) {
                                validationError = error
                                // The error is shown both inline under the step and as a long
                                // toast, since the inline text may be scrolled out of view.
                                Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                            } else {
                                step = steps[index + 1]
                            }
                        },
                        shape = RoundedCornerShape(14.dp),
                        modifier = Modifier
                            .weight(1f)
                            .height(54.dp)
                    ) {
                        Text("Suivant")
                    }
                }
            }
            Spacer(Modifier.height(120.dp))
        }
    }

    // Selecting a product appends a new line built from it and closes the dialog. Picking the same
    // product twice adds two separate lines.
    if (showProductDialog) {
        ProductSearchDialog(
            products = products,
            onDismiss = { showProductDialog = false },
            onSelect = { product ->
                update { it.copy(lines = it.lines + OrderLine.fromProduct(product)) }
                showProductDialog = false
            }
        )
    }

    // The sheet needs a saved uri, and onOpen reads downloadedUri again at tap time to open where
    // the file was saved.
    if (showDownloadSheet && downloadedUri != null) {
        DownloadSuccessSheet(
            onOpen = { downloadedUri?.let { OpenSavedPdf.openLocation(context, it) } },
            onDismiss = { showDownloadSheet = false }
        )
    }
}

/** Valide l'étape affichée ; retourne le message d'erreur ou null. */
private fun validateStep(step: OrderStep, d: OrderDraft): String? = when (step) {
    // Within each step the checks run in order and the first failure is returned, so only one
    // message is shown at a time.
    OrderStep.IDENTIFICATION -> when {
        d.country == null -> "Veuillez choisir votre pays."
        d.distributorId.isBlank() -> "Veuillez saisir votre numéro ID NeoLife."
        // Only the shape is checked: "05/03/2024" passes and "5/3/2024" fails. Calendar validity
        // is not checked.
        !d.date.matches(Regex("\\d{2}/\\d{2}/\\d{4}")) -> "Veuillez saisir la date au format jj/mm/aaaa."
        else -> null
    }
    OrderStep.COORDONNEES -> when {
        d.name.isBlank() -> "Veuillez saisir votre nom."
        // The input field already keeps only digits and caps them at 15, so only the lower bound
        // is tested here: 7 digits fail, 8 pass.
        d.phone.length < 8 -> "Veuillez saisir un numéro de téléphone valide (8 à 15 chiffres)."
        else -> null
    }
    OrderStep.PAIEMENT -> when {
        d.paymentMode == null -> "Veuillez choisir le mode de paiement."
        // The reference is optional, but one that is given must have the expected length.
        d.paymentRef.isNotBlank() && !PaymentRefFormat.isValid(d.paymentRef) -> PaymentRefFormat.errorMessage
        else -> null
    }
    OrderStep.RECEPTION -> if (d.deliveryMode == null) "Veuillez choisir le mode de réception." else null
    OrderStep.ADRESSE -> if (d.address.isBlank()) "Veuillez saisir l'adresse de livraison." else null
    OrderStep.PRODUITS -> when {
        !d.hasProducts -> "Veuillez ajouter au moins un produit."
        // The add buttons are already disabled at MAX_LINES, so this mostly guards drafts that
        // reached the limit some other way.
        d.lines.size > MAX_LINES -> "Le bon de commande ne peut contenir que $MAX_LINES lignes."
        // Lines are checked after the list itself, so an empty order reports a missing product
        // rather than a bad quantity.
        d.lines.any { it.quantityInt <= 0 } -> "Veuillez saisir une quantité valide pour chaque produit."
        d.lines.any { it.priceDouble <= 0.0 } -> "Veuillez saisir le prix unitaire de chaque ligne."
        else -> null
    }
    // These steps have no input; RECAP is guarded by the server response instead.
    OrderStep.RECAP, OrderStep.PREVIEW -> null
}

/* ----------------------------- Étapes ----------------------------- */

@Composable
private fun StepTitle(title: String, hint: String? = null) {
    Text(text = title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
    hint?.let {
        Spacer(Modifier.height(4.dp))
        Text(text = it, style = MaterialTheme.typography.bodySmall, color = textSecondary)
    }
    Spacer(Modifier.height(8.dp))
}

/**
 * The row and the radio button share onClick, so tapping the label selects the option just as
 * tapping the button does.
 */
@Composable
private fun ChoiceRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected, onClick = onClick)
        Text(label, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun IdentificationStep(draft: OrderDraft, update: ((OrderDraft) -> OrderDraft) -> Unit) {
    // Picking a country also sets the draft currency from Currencies.forCountry. The Devise choice
    // in ProduitsStep can still override it later.
    SectionCard {
        StepTitle("Pays", "Le code pays précède votre numéro ID sur le bon de commande.")
        Countries.all.forEach { country ->
            ChoiceRow("${country.name} (${country.code})", draft.country == country) {
                update { it.copy(country = country, currency = Currencies.forCountry(country)) }
            }
        }
    }
    Spacer(Modifier.height(12.dp))
    SectionCard {
        StepTitle("Distributeur")
        // Keeps digits only, up to 9. The supporting text shows draft.fullId, or "—" while it is
        // blank.
        OutlinedTextField(
            value = draft.distributorId,
            onValueChange = { value -> update { it.copy(distributorId = value.filter { c -> c.isDigit() }.take(9)) } },
            label = { Text("Numéro ID NeoLife") },
            supportingText = { Text("ID complet : ${draft.fullId.ifBlank { "—" }}") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(8.dp))
        // take(10) caps the free text at the length of dd/mm/yyyy; the format itself is checked
        // only when moving on.
        OutlinedTextField(
            value = draft.date,
            onValueChange = { value -> update { it.copy(date = value.take(10)) } },
            label = { Text("Date") },
            placeholder = { Text("jj/mm/aaaa") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
private fun CoordonneesStep(draft: OrderDraft, update: ((OrderDraft) -> OrderDraft) -> Unit) {
    SectionCard {
        StepTitle("Vos coordonnées")
        // The name is cut at 40 characters while typing.
        OutlinedTextField(
            value = draft.name,
            onValueChange = { value -> update { it.copy(name = value.take(40)) } },
            label = { Text("Nom complet") },
            placeholder = { Text("Ex : Paul Martin") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(8.dp))
        // Digits only, up to 15; the counter in supportingText shows the current length against
        // that cap.
        OutlinedTextField(
            value = draft.phone,
            onValueChange = { value -> update { it.copy(phone = value.filter { c -> c.isDigit() }.take(15)) } },
            label = { Text("Téléphone") },
            placeholder = { Text("Ex : 90 00 00 00") },
            supportingText = { Text("${draft.phone.length}/15") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
private fun PaiementStep(draft: OrderDraft, update: ((OrderDraft) -> OrderDraft) -> Unit) {
    SectionCard {
        StepTitle("Mode de paiement")
        PaymentMode.entries.forEach { mode ->
            ChoiceRow("${mode.code} — ${mode.label}", draft.paymentMode == mode) {
                update { it.copy(paymentMode = mode) }
            }
        }
        Spacer(Modifier.height(8.dp))
        // Input is capped at MAX_DIGITS while typing. MIN_DIGITS is enforced only by validateStep,
        // and only when a reference is entered.
        OutlinedTextField(
            value = draft.paymentRef,
            onValueChange = { value ->
                update { it.copy(paymentRef = value.filter { c -> c.isDigit() }.take(PaymentRefFormat.MAX_DIGITS)) }
            },
            label = { Text("Référence de paiement") },
            supportingText = {
                Text("${PaymentRefFormat.MIN_DIGITS} à ${PaymentRefFormat.MAX_DIGITS} chiffres (${draft.paymentRef.length})")
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
private fun ReceptionStep(draft: OrderDraft, update: ((OrderDraft) -> OrderDraft) -> Unit) {
    SectionCard {
        StepTitle("Mode de réception")
        ChoiceRow(DeliveryMode.COLLECTE.label, draft.deliveryMode == DeliveryMode.COLLECTE) {
            // A collected order carries no address and no delivery fee.
            update {
                it.copy(
                    deliveryMode = DeliveryMode.COLLECTE,
                    address = "",
                    zoneCode = "",
                    lines = it.lines.filterNot { line -> line.isDeliveryFee }
                )
            }
        }
        // Choosing delivery leaves the lines unchanged. The fee line is added from the products
        // step through its own button.
        ChoiceRow(DeliveryMode.LIVRAISON.label, draft.deliveryMode == DeliveryMode.LIVRAISON) {
            update { it.copy(deliveryMode = DeliveryMode.LIVRAISON) }
        }
    }
}

@Composable
private fun AdresseStep(draft: OrderDraft, update: ((OrderDraft) -> OrderDraft) -> Unit) {
    SectionCard {
        StepTitle("Adresse de livraison", "Quatre lignes au plus figurent sur le bon de commande.")
        // minLines and maxLines only size the field; the address text itself is not cut here.
        OutlinedTextField(
            value = draft.address,
            onValueChange = { value -> update { it.copy(address = value) } },
            label = { Text("Adresse") },
            minLines = 2,
            maxLines = 4,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(8.dp))
        // The zone code is cut at 10 characters while typing.
        OutlinedTextField(
            value = draft.zoneCode,
            onValueChange = { value -> update { it.copy(zoneCode = value.take(10)) } },
            label = { Text("Code zone") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
private fun ProduitsStep(
    draft: OrderDraft,
    update: ((OrderDraft) -> OrderDraft) -> Unit,
    onAddProduct: () -> Unit
) {
    SectionCard {
        StepTitle("Devise")
        // activeCurrency, not the raw currency field, decides which option is checked; line prices
        // and totals are displayed in it.
        Currencies.all.forEach { currency ->
            ChoiceRow("${currency.label} (${currency.symbol})", draft.activeCurrency == currency) {
                update { it.copy(currency = currency) }
            }
        }
    }
    Spacer(Modifier.height(12.dp))
    SectionCard {
        StepTitle("Produits", "Le total de chaque ligne est calculé automatiquement (quantité × prix unitaire).")
        if (draft.lines.isEmpty()) {
            Text(
                text = "Aucun produit",
                style = MaterialTheme.typography.bodySmall,
                color = textSecondary,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp)
            )
        }
        // Each line is edited and deleted by its index. Every change replaces the whole list
        // through update, so indexes are recomputed on the next composition.
        draft.lines.forEachIndexed { index, line ->
            OrderLineCard(
                line = line,
                currencySymbol = draft.activeCurrency.symbol,
                onUpdate = { changed ->
                    update { it.copy(lines = it.lines.mapIndexed { i, l -> if (i == index) changed else l }) }
                },
                onDelete = { update { it.copy(lines = it.lines.filterIndexed { i, _ -> i != index }) } }
            )
            Spacer(Modifier.height(8.dp))
        }
        // The label shows the count against the limit, for example "(20/20)" once the button is
        // disabled.
        OutlinedButton(
            onClick = onAddProduct,
            enabled = draft.lines.size < MAX_LINES,
            shape = RoundedCornerShape(14.dp),
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp)
        ) {
            Text("Ajouter un produit (${draft.lines.size}/$MAX_LINES)")
        }
        // Shown only for delivery orders that do not yet have a fee line, so at most one fee line
        // can be added from here. It shares the MAX_LINES cap.
        if (draft.deliveryMode == DeliveryMode.LIVRAISON && draft.lines.none { it.isDeliveryFee }) {
            TextButton(
                onClick = { update { it.copy(lines = it.lines + OrderLine.deliveryFee()) } },
                enabled = draft.lines.size < MAX_LINES,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Ajouter les frais de livraison")
            }
        }
        if (draft.lines.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            OrderTotals(draft)
        }
    }
}

/**
 * Shows the PV total and the money total in the active currency. Both values come from OrderDraft.
 */
@Composable
private fun OrderTotals(draft: OrderDraft) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Text(
            text = "PV total : ${formatPv(draft.pvTotal)}",
            style = MaterialTheme.typography.titleSmall,
            color = greenPrimary,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.weight(1f))
        Text(
            text = "TOTAL : ${formatMoney(draft.orderTotal, draft.activeCurrency)}",
            style = MaterialTheme.typography.titleSmall,
            color = greenPrimary,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Edits build a changed copy of the line and hand it to onUpdate; the parent decides where it goes
 * in the draft.
 */
@Composable
private fun OrderLineCard(
    line: OrderLine,
    currencySymbol: String,
    onUpdate: (OrderLine) -> Unit,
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
                    Text(line.productName, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                    // Delivery-fee lines hide the code and PV details, which only product lines
                    // show.
                    if (!line.isDeliveryFee) {
                        Text(
                            text = "Code ${line.productCode} · ${formatPv(line.pvUnit)} / unité",
                            style = MaterialTheme.typography.labelMedium,
                            color = textSecondary
                        )
                    }
                }
                IconButton(onClick = onDelete) {
                    Icon(Icons.Outlined.Delete, contentDescription = null)
                }
            }
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // Digits only, at most 4, so the quantity can be up to 9999.
                OutlinedTextField(
                    value = line.quantity,
                    onValueChange = { onUpdate(line.copy(quantity = it.filter { c -> c.isDigit() }.take(4))) },
                    label = { Text("Quantité") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    modifier = Modifier.weight(1f)
                )
                // Only digits and dots are kept, up to 10 characters. Turning the text into a
                // number is left to OrderLine.
                OutlinedTextField(
                    value = line.unitPrice,
                    onValueChange = { onUpdate(line.copy(unitPrice = it.filter { c -> c.isDigit() || c == '.' }.take(10))) },
                    label = { Text("Prix unitaire") },
                    suffix = { Text(currencySymbol) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    modifier = Modifier.weight(1.4f)
                )
            }
        }
    }
}

/**
 * A read-only summary of the draft before sending. Address rows appear only for delivery orders,
 * and each line shows its quantity, name and line total.
 */
@Composable
private fun RecapStep(draft: OrderDraft) {
    SectionCard {
        StepTitle("Vérifiez votre commande", "Confirmez pour envoyer la commande, puis téléchargez le bon de commande.")
        RecapRow("ID NeoLife", draft.fullId)
        RecapRow("Date", draft.date)
        RecapRow("Nom", draft.name)
        RecapRow("Téléphone", draft.phone)
        RecapRow("Paiement", draft.paymentMode?.label.orEmpty())
        if (draft.paymentRef.isNotBlank()) RecapRow("Réf. paiement", draft.paymentRef)
        RecapRow("Réception", draft.deliveryMode?.label.orEmpty())
        if (draft.deliveryMode == DeliveryMode.LIVRAISON) {
            RecapRow("Adresse", draft.address)
            RecapRow("Code zone", draft.zoneCode)
        }
        Spacer(Modifier.height(8.dp))
        HorizontalDivider()
        Spacer(Modifier.height(8.dp))
        draft.lines.forEach { line ->
            RecapRow("${line.quantity} × ${line.productName}", formatMoney(line.lineTotal, draft.activeCurrency))
        }
        Spacer(Modifier.height(8.dp))
        OrderTotals(draft)
        Text(
            text = "Quantité totale : ${draft.totalQuantity}",
            style = MaterialTheme.typography.labelMedium,
            color = textSecondary
        )
    }
}

/**
 * Blank values show as "—", and the value column gets 1.4 times the width of the label column.
 */
@Composable
private fun RecapRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.Top) {
        Text(label, style = MaterialTheme.typography.labelMedium, color = textSecondary, modifier = Modifier.weight(1f))
        Text(
            value.ifBlank { "—" },
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End,
            modifier = Modifier.weight(1.4f)
        )
    }
}

@Composable
private fun ProductSearchDialog(
    products: List<Product>,
    onDismiss: () -> Unit,
    onSelect: (Product) -> Unit
) {
    // The query lives inside the dialog, so it starts empty each time the dialog is opened again.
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
                    leadingIcon = { Icon(ThinIcons.Search, null) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(4.dp))
                HorizontalDivider()
                // The filter is recomputed only when the query or the product list changes, not on
                // every recomposition.
                val results = remember(query, products) { products.filter { it.matches(query) } }
                LazyColumn(modifier = Modifier.height(340.dp)) {
                    if (results.isEmpty()) {
                        item {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 28.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text("Aucun produit trouvé", style = MaterialTheme.typography.bodySmall, color = textSecondary)
                            }
                        }
                    } else {
                        // Product codes serve as lazy-list keys, and Compose requires keys to be
                        // unique within one list.
                        items(results, key = { it.code }) { product ->
                            ProductSearchRow(product = product, onSelect = onSelect)
                        }
                    }
                }
            }
        }
    )
}

/*
 * Draws one tappable row of a product search list: the product's name above its code and PV, with
 * an add icon at the end and a divider below. Tapping the row passes that product to onSelect. The
 * function extends LazyItemScope, so it is called inside a lazy list's item block.
 */
@Composable
private fun LazyItemScope.ProductSearchRow(
    product: Product,
    onSelect: (Product) -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onSelect(product) }
            .padding(vertical = 10.dp),
    ) {
        // weight(1f) gives the text all the width the icon leaves free.
        Column(modifier = Modifier.weight(1f)) {
            Text(product.displayName, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            Text(
                "Code ${product.code} · PV ${product.pv}",
                style = MaterialTheme.typography.labelMedium,
                color = textSecondary,
            )
        }
        Icon(Icons.Outlined.Add, contentDescription = null, tint = greenPrimary)
    }
    // The divider sits below the Row and outside its click area.
    HorizontalDivider()
}

/* ----------------------------- PDF ----------------------------- */

/**
 * Generation and saving failures both come back as a result with a null uri and a message.
 */
private suspend fun saveOrderPdf(context: Context, draft: OrderDraft): DownloadResult {
    // A null or empty result stops here with a message, before anything is written to storage.
    val bytes = OrderPdfGenerator.generate(context, draft)
    if (bytes == null || bytes.isEmpty()) {
        return DownloadResult(null, "document source introuvable ou invalide")
    }
    return try {
        // The file name is generated on each call, and any exception thrown while saving becomes a
        // result with a null uri.
        DownloadResult(OrderPdfStorage.saveToDownloads(context, bytes, OrderPdfStorage.fileName()))
    } catch (e: Exception) {
        DownloadResult(null, "enregistrement du fichier impossible (${e.message ?: "erreur inconnue"})")
    }
}

/** Génère le bon et ouvre le partage ; retourne le message d'erreur ou null. */
private suspend fun shareOrderPdf(context: Context, draft: OrderDraft): String? {
    // The PDF is rebuilt from the draft on each share, as it is for a download.
    val bytes = OrderPdfGenerator.generate(context, draft)
    if (bytes == null || bytes.isEmpty()) return "document source introuvable ou invalide"
    return try {
        // The bytes are written to a shareable file whose uri is attached to an ACTION_SEND intent
        // typed as PDF.
        val uri = OrderPdfStorage.shareableFile(context, bytes, OrderPdfStorage.fileName())
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            // This flag lets the receiving app read the attached content uri.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The chooser lets the user pick a target. Null is returned as soon as it starts, whether
        // or not anything is sent.
        context.startActivity(Intent.createChooser(send, "Partager le bon de commande"))
        null
    } catch (e: Exception) {
        "partage impossible (${e.message ?: "erreur inconnue"})"
    }
}
