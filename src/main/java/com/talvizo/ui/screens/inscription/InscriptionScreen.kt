/*
 * Lists the user's recent inscriptions and runs a seven-step wizard that builds an
 * InscriptionDraft, validates each step, sends it and then produces its PDF. InscriptionScreen
 * switches between the list and the wizard with one flag. It reloads the list by bumping a key
 * that restarts its fetch effect, which happens after a successful send or a retry. Inside the
 * wizard, each field edit replaces the immutable draft through a single update function. The main
 * button runs validateStep, then either moves to the next enum entry or, on the last step, sends.
 * A successful send saves the PDF at once and caches its bytes for later downloads and sharing.
 */
package com.talvizo.ui.screens.inscription

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.talvizo.data.inscription.InscriptionDraft
import com.talvizo.data.inscription.InscriptionPdfGenerator
import com.talvizo.data.inscription.InscriptionPdfStorage
import com.talvizo.data.inscription.Kit
import com.talvizo.data.order.Country
import com.talvizo.data.ordonnance.OrdonnanceMoney
import com.talvizo.data.remote.InscriptionSummary
import com.talvizo.data.repository.InscriptionsRepository
import com.talvizo.data.usage.UsageEvents
import com.talvizo.data.usage.UsageTracker
import com.talvizo.ui.components.DownloadSuccessSheet
import com.talvizo.ui.icons.ThinIcons
import com.talvizo.ui.screens.order.RecentListScreen
import com.talvizo.ui.screens.order.TopBar
import com.talvizo.ui.screens.ordonnance.SectionCard
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.textSecondary
import com.talvizo.util.OpenSavedPdf
import kotlinx.coroutines.launch

/** Steps of the inscription wizard, each with its display title. */
enum class InscriptionStep(val title: String) {
    /**
     * Ordinal follows declaration order, so reordering entries changes each step's ordinal.
     */
    STATUT("Statut NeoLife"),
    DEMANDEUR("Détails du demandeur"),
    ADRESSES("Adresses"),
    COORDONNEES("Coordonnées"),
    SPONSOR("Détails du sponsor"),
    BANQUE("Coordonnées bancaires"),
    /**
     * Kept last: on this step the main button sends instead of moving to ordinal + 1, and that is
     * what keeps the index inside entries.
     */
    RECAP("Vérification")
}

/** Send status of an inscription. */
enum class InscriptionSendStatus { IDLE, SENDING, SENT, FAILED }

/**
 * Passed to fetchInscriptions as the number of inscriptions to request.
 */
private const val RECENT_LIMIT = 20

/** Inscriptions : la liste des inscriptions de l'utilisateur et l'assistant de nouvelle inscription. */
@Composable
fun InscriptionScreen(onBack: () -> Unit) {
    // Remembered so the same instance survives recompositions; its lastError is read right after a
    // failed fetch.
    val repository = remember { InscriptionsRepository() }
    // When true, the wizard replaces the whole list screen.
    var showWizard by remember { mutableStateOf(false) }
    var inscriptions by remember { mutableStateOf<List<InscriptionSummary>>(emptyList()) }
    // Starts true so the first frame shows progress before the effect has run.
    var isLoading by remember { mutableStateOf(true) }
    var loadError by remember { mutableStateOf<String?>(null) }
    // Every increment restarts the fetch effect below, from the retry button or after a sent
    // inscription.
    var reloadKey by remember { mutableIntStateOf(0) }

    // Keyed on Unit, so the open event is recorded once per entry, not on reloads.
    LaunchedEffect(Unit) { UsageTracker.track(UsageEvents.OPEN_INSCRIPTION) }

    // Reloaded after each inscription sent, so the new one shows in the list.
    LaunchedEffect(reloadKey) {
        // Set again on each run so a retry shows progress instead of the old error.
        isLoading = true
        val result = repository.fetchInscriptions(RECENT_LIMIT)
        // A null result counts as a failure and takes repository.lastError, or a fixed fallback
        // text. Any non-null result, even an empty one, clears the error.
        loadError = if (result == null) repository.lastError ?: "erreur inconnue" else null
        // A failed load empties the list, so no stale items show beneath the error.
        inscriptions = result.orEmpty()
        isLoading = false
    }

    // Only the wizard's own remembered state leaves composition when it closes, so reopening it
    // starts with a fresh draft at the first step. The list state held here is kept.
    if (showWizard) {
        // Only a sent inscription triggers a reload; a cancelled wizard leaves the list as it was.
        InscriptionWizard(onClose = { sent ->
            showWizard = false
            if (sent) reloadKey++
        })
        // Early return so the list screen is not composed behind the wizard.
        return
    }

    RecentListScreen(
        title = "Inscription",
        onBack = onBack,
        newIcon = ThinIcons.UserAdd,
        newLabel = "Nouvelle inscription",
        onNew = {
            UsageTracker.track(UsageEvents.OPEN_NEW_INSCRIPTION)
            showWizard = true
        },
        listTitle = "Mes inscriptions récentes",
        listTitleStyle = MaterialTheme.typography.titleSmall
    ) {
        // Loading wins over an error, and an error wins over the empty message.
        when {
            isLoading -> LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            loadError != null -> {
                Text(
                    text = "Chargement impossible : $loadError",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
                // Retrying bumps the key, which re-runs the fetch effect.
                OutlinedButton(onClick = { reloadKey++ }, modifier = Modifier.padding(top = 8.dp)) {
                    Text("Réessayer")
                }
            }
            inscriptions.isEmpty() -> Text(
                text = "Aucune inscription pour le moment.",
                style = MaterialTheme.typography.bodySmall,
                color = textSecondary
            )
            else -> inscriptions.forEach { item ->
                InscriptionCard(item)
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}

/**
 * Card for one inscription. It shows the name and formatted kit price, then the number and kit,
 * then the country, creation date and registered flag.
 */
@Composable
private fun InscriptionCard(item: InscriptionSummary) {
    SectionCard {
        Row(verticalAlignment = Alignment.Top) {
            Text(
                text = "${item.prenoms} ${item.nom}",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f)
            )
            Text(
                text = OrdonnanceMoney.format(item.prixKit),
                style = MaterialTheme.typography.titleSmall,
                color = greenPrimary,
                fontWeight = FontWeight.Bold
            )
        }
        // The server sends the kit's code; its label is looked up by code.
        val kit = Kit.entries.firstOrNull { it.code == item.kit }?.label ?: item.kit
        // Falls back to the raw kit code when no Kit entry matches it.
        Text(
            text = "N° ${item.numero} · $kit",
            style = MaterialTheme.typography.labelMedium,
            color = textSecondary
        )
        // Blank parts are dropped before joining. For example, pays1 "Bénin", an empty creeLe and
        // dejaInscrit 1 give "Bénin · Déjà inscrit". Any dejaInscrit other than 1 adds nothing.
        Text(
            text = listOf(item.pays1, item.creeLe, if (item.dejaInscrit == 1) "Déjà inscrit" else "")
                .filter { it.isNotBlank() }
                .joinToString(" · "),
            style = MaterialTheme.typography.labelMedium,
            color = textSecondary
        )
    }
}

/* ----------------------------- Assistant ----------------------------- */

@Composable
private fun InscriptionWizard(onClose: (sent: Boolean) -> Unit) {
    // A separate repository from the list's, used here only for submitInscription.
    val repository = remember { InscriptionsRepository() }
    // The wizard always opens on the first step.
    var step by remember { mutableStateOf(InscriptionStep.STATUT) }
    // One immutable value for the whole form; each edit replaces it with a copy through update.
    var draft by remember { mutableStateOf(InscriptionDraft()) }
    var validationError by remember { mutableStateOf<String?>(null) }
    // Drives the guard against double sending, the disabled button, the progress line, the error
    // text and the switch to the sent view.
    var sendStatus by remember { mutableStateOf(InscriptionSendStatus.IDLE) }
    var sendError by remember { mutableStateOf<String?>(null) }
    // Set only from a successful response; it may stay null, which SentSection handles.
    var numero by remember { mutableStateOf<String?>(null) }

    // Cache of the generated PDF. It is built on the first save and reused for later downloads and
    // for sharing.
    var pdfBytes by remember { mutableStateOf<ByteArray?>(null) }
    // Where the last successful save put the file; read when the download sheet's open action
    // runs.
    var downloadedUri by remember { mutableStateOf<Uri?>(null) }
    var pdfError by remember { mutableStateOf<String?>(null) }
    var showDownloadSheet by remember { mutableStateOf(false) }

    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Every field change goes through here. It also clears validationError, so a stale message
    // disappears as soon as the user edits.
    fun update(transform: (InscriptionDraft) -> InscriptionDraft) {
        draft = transform(draft)
        validationError = null
    }

    // Previous step, or leaves the wizard from the first one. Nothing goes back once sent.
    fun goBack() {
        // After sending there is nothing to go back to, so back closes with sent = true and the
        // list reloads.
        if (sendStatus == InscriptionSendStatus.SENT) onClose(true)
        else if (step.ordinal == 0) onClose(false)
        else {
            // Previous entry by ordinal. The first step never gets here because ordinal 0 closes
            // the wizard above.
            step = InscriptionStep.entries[step.ordinal - 1]
            validationError = null
        }
    }
    // System back follows the same path as the top bar arrow and the Précédent button.
    BackHandler { goBack() }

    fun savePdf() {
        // Launched in the composition's scope, so the work is cancelled if the wizard leaves
        // composition.
        scope.launch {
            pdfError = null
            // Uses the cached bytes if present and otherwise generates them from the current
            // draft.
            val bytes = pdfBytes ?: InscriptionPdfGenerator.generate(context, draft)
            // Null or empty output is reported and nothing is cached or saved.
            if (bytes == null || bytes.isEmpty()) {
                pdfError = "document source introuvable ou invalide"
                return@launch
            }
            // Cached before the save is attempted, so a failed save can be retried and the file
            // shared without generating it again.
            pdfBytes = bytes
            try {
                // The sheet opens and the download is tracked only if the save returns without
                // throwing.
                downloadedUri = InscriptionPdfStorage.saveToDownloads(context, bytes, InscriptionPdfStorage.fileName())
                showDownloadSheet = true
                UsageTracker.track(UsageEvents.DOWNLOAD_INSCRIPTION_PDF)
            } catch (e: Exception) {
                // A save failure is shown in SentSection, whose download button calls savePdf
                // again.
                pdfError = "enregistrement du fichier impossible (${e.message ?: "erreur inconnue"})"
            }
        }
    }

    fun send() {
        // Ignores taps while a send is running; the button is also disabled in that state.
        if (sendStatus == InscriptionSendStatus.SENDING) return
        // Set before launching, so a second call in the same frame already sees SENDING and
        // returns.
        sendStatus = InscriptionSendStatus.SENDING
        sendError = null
        scope.launch {
            // submitInscription lets request exceptions through; they end up as a failed send.
            val response = try {
                repository.submitInscription(draft)
            } catch (e: Exception) {
                // Records the exception's message and yields null, so the failure branch below
                // handles thrown and refused requests alike.
                null.also { sendError = e.message ?: "erreur réseau" }
            }
            // Only an explicit success == true counts. A null response or a false flag both fail.
            if (response?.success == true) {
                numero = response.numero
                sendStatus = InscriptionSendStatus.SENT
                // The PDF is saved right after a successful send, without a tap.
                savePdf()
            } else {
                // Message precedence is the server's error, then the exception message, then a
                // fixed fallback. For example, a timeout with message "timeout" and no response
                // shows "Envoi impossible : timeout".
                sendError = response?.error ?: sendError ?: "erreur inconnue"
                sendStatus = InscriptionSendStatus.FAILED
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        TopBar(title = "Nouvelle inscription", onBack = { goBack() })

        // The step header and progress bar disappear once sent.
        if (sendStatus != InscriptionSendStatus.SENT) {
            Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
                Text(
                    text = "Étape ${step.ordinal + 1}/${InscriptionStep.entries.size} · ${step.title}",
                    style = MaterialTheme.typography.titleSmall,
                    color = greenPrimary,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.height(6.dp))
                LinearProgressIndicator(
                    progress = { (step.ordinal + 1f) / InscriptionStep.entries.size },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }

        // weight(1f) gives this scrolling column all the height left under the header.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
        ) {
            Spacer(Modifier.height(8.dp))
            // After sending, the result section replaces the step form and its buttons.
            if (sendStatus == InscriptionSendStatus.SENT) {
                SentSection(
                    numero = numero,
                    pdfError = pdfError,
                    onDownload = { savePdf() },
                    onShare = { scope.launch { sharePdf(context, pdfBytes) } },
                    onDone = { onClose(true) }
                )
            } else {
                when (step) {
                    // ::update matches the Update typealias, so each step can only change the
                    // draft through it.
                    InscriptionStep.STATUT -> StatutStep(draft, ::update)
                    InscriptionStep.DEMANDEUR -> DemandeurStep(draft, ::update)
                    InscriptionStep.ADRESSES -> AdressesStep(draft, ::update)
                    InscriptionStep.COORDONNEES -> CoordonneesStep(draft, ::update)
                    InscriptionStep.SPONSOR -> SponsorStep(draft, ::update)
                    InscriptionStep.BANQUE -> BanqueStep(draft, ::update)
                    // The recap step has no update function because it only displays the draft.
                    InscriptionStep.RECAP -> RecapStep(draft)
                }

                validationError?.let { error ->
                    Text(
                        text = error,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(top = 12.dp)
                    )
                }
                // The failure text stays visible until the next send attempt changes the status.
                if (sendStatus == InscriptionSendStatus.FAILED) {
                    Text(
                        text = "Envoi impossible : ${sendError.orEmpty()}",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(top = 12.dp)
                    )
                }
                if (sendStatus == InscriptionSendStatus.SENDING) {
                    Spacer(Modifier.height(12.dp))
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    Text(
                        text = "Envoi de l'inscription en cours...",
                        style = MaterialTheme.typography.bodySmall,
                        color = textSecondary
                    )
                }
                Spacer(Modifier.height(16.dp))

                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedButton(
                        onClick = { goBack() },
                        shape = RoundedCornerShape(14.dp),
                        modifier = Modifier
                            .weight(1f)
                            .height(54.dp)
                    ) {
                        // On the first step, going back closes the wizard, hence the cancel label.
                        Text(if (step.ordinal == 0) "Annuler" else "Précédent")
                    }
                    Button(
                        onClick = {
                            val error = validateStep(step, draft)
                            if (error != null) {
                                validationError = error
                                Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                            } else if (step == InscriptionStep.RECAP) {
                                send()
                            } else {
                                step = InscriptionStep.entries[step.ordinal + 1]
                            }
                        },
                        enabled = sendStatus != InscriptionSendStatus.SENDING,
                        shape = RoundedCornerShape(14.dp),
                        modifier = Modifier
                            .weight(1f)
                            .height(54.dp)
                    ) {
                        Text(if (step == InscriptionStep.RECAP) "Envoyer" else "Suivant")
                    }
                }
            }
            // Fixed blank space after the content so its end can scroll clear of the screen
            // bottom.
            Spacer(Modifier.height(120.dp))
        }
    }

    // The sheet needs both the flag and a saved Uri. Dismissing it clears only the flag and keeps
    // the Uri.
    if (showDownloadSheet && downloadedUri != null) {
        DownloadSuccessSheet(
            onOpen = {
                downloadedUri?.let { OpenSavedPdf.openLocation(context, it) }
            },
            onDismiss = { showDownloadSheet = false }
        )
    }
}

/**
 * matches() requires the whole string to fit, but only digit counts and slashes are checked. So
 * 99/99/9999 passes, while a one-digit day fails.
 */
private val DATE_REGEX = Regex("""\d{2}/\d{2}/\d{4}""")
private val EMAIL_REGEX = Regex("""[^@\s]+@[^@\s]+\.[^@\s]+""")

/** Valide l'étape affichée ; retourne le message d'erreur ou null. */
private fun validateStep(step: InscriptionStep, d: InscriptionDraft): String? = when (step) {
    // Checks run top to bottom and the first failing one gives the message. The ID is required
    // only when dejaInscrit is true.
    InscriptionStep.STATUT -> when {
        d.dejaInscrit == null -> "Veuillez indiquer si le demandeur est déjà inscrit."
        d.dejaInscrit == true && d.idNeoLife.isBlank() -> "Veuillez saisir l'ID NeoLife du demandeur."
        d.kit == null -> "Veuillez choisir un kit."
        // The parsed kit price must be above zero.
        d.prixKitDouble <= 0.0 -> "Veuillez saisir le prix du kit."
        else -> null
    }
    InscriptionStep.DEMANDEUR -> when {
        d.nom.isBlank() -> "Veuillez saisir le nom."
        d.prenoms.isBlank() -> "Veuillez saisir les prénoms."
        // The date was already limited to digits and slashes on input; here its JJ/MM/AAAA shape
        // is enforced.
        !DATE_REGEX.matches(d.dateNaissance) -> "Veuillez saisir la date de naissance (JJ/MM/AAAA)."
        else -> null
    }
    InscriptionStep.COORDONNEES -> when {
        !EMAIL_REGEX.matches(d.email) -> "Veuillez saisir une adresse email valide."
        // Both the first phone and its zone code are required; the second and third phones are
        // optional.
        d.tel1.isBlank() || d.tel1CodeZone.isBlank() -> "Veuillez saisir le téléphone 1 et son code zone."
        else -> null
    }
    InscriptionStep.SPONSOR -> when {
        d.sponsorIdNeoLife.isBlank() -> "Veuillez saisir l'ID NeoLife du sponsor."
        d.sponsorNumero.isBlank() -> "Veuillez saisir le numéro du sponsor."
        d.sponsorNumeroEquipe.isBlank() -> "Veuillez saisir le numéro d'équipe du sponsor."
        // Name and first names share one message, reported only after the ID, number and team
        // number pass.
        d.sponsorNom.isBlank() || d.sponsorPrenoms.isBlank() -> "Veuillez saisir le nom et les prénoms du sponsor."
        else -> null
    }
    // These steps have no required fields, so they always pass.
    InscriptionStep.ADRESSES, InscriptionStep.BANQUE, InscriptionStep.RECAP -> null
}

/**
 * Does nothing when there are no bytes yet.
 */
private suspend fun sharePdf(context: Context, bytes: ByteArray?) {
    if (bytes == null) return
    try {
        // Writes the bytes to a file that can be handed to other apps and returns its Uri.
        val uri = InscriptionPdfStorage.shareableFile(context, bytes, InscriptionPdfStorage.fileName())
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant lets the chosen app open the Uri without its own storage permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(send, "Partager le formulaire"))
    } catch (e: Exception) {
        // Any failure in writing the file or starting the chooser ends as a toast, not a crash.
        Toast.makeText(context, "Partage impossible : ${e.message}", Toast.LENGTH_LONG).show()
    }
}

/* ----------------------------- Étapes ----------------------------- */

private typealias Update = ((InscriptionDraft) -> InscriptionDraft) -> Unit

/**
 * First step: whether the applicant is already registered (with their ID), the kit and its price.
 */
@Composable
private fun StatutStep(draft: InscriptionDraft, update: Update) {
    SectionCard {
        SectionTitle("Le demandeur est-il déjà inscrit chez NeoLife ?")
        ChoiceRow(
            options = listOf(true to "Oui", false to "Non"),
            selected = draft.dejaInscrit,
            // Switching to "Non" drops an ID typed before.
            onSelect = { value -> update { it.copy(dejaInscrit = value, idNeoLife = if (value) it.idNeoLife else "") } }
        )
        if (draft.dejaInscrit == true) {
            // Caps the ID at 10 characters. Only the keyboard type asks for digits; the text
            // itself is not filtered.
            FormField("ID NeoLife", draft.idNeoLife, { v -> update { it.copy(idNeoLife = v.take(10)) } }, KeyboardType.Number)
        }
    }
    Spacer(Modifier.height(12.dp))
    SectionCard {
        SectionTitle("Kit choisi")
        ChoiceRow(
            options = Kit.entries.map { it to it.label },
            selected = draft.kit,
            onSelect = { value -> update { it.copy(kit = value) } }
        )
        FormField(
            "Prix du kit (FCFA)",
            draft.prixKit,
            { v -> update { it.copy(prixKit = v.filter { c -> c.isDigit() || c == ' ' }.take(12)) } },
            KeyboardType.Number
        )
    }
}

@Composable
private fun DemandeurStep(draft: InscriptionDraft, update: Update) {
    SectionCard {
        SectionTitle("Détails du demandeur")
        FormField("Nom", draft.nom, { v -> update { it.copy(nom = v) } })
        FormField("Prénoms", draft.prenoms, { v -> update { it.copy(prenoms = v) } })
        FormField("Nom du partenaire (facultatif)", draft.nomPartenaire, { v -> update { it.copy(nomPartenaire = v) } })
        FormField("N° de passeport / CNI", draft.passeportCni, { v -> update { it.copy(passeportCni = v) } })
        FormField(
            "Date de naissance (JJ/MM/AAAA)",
            draft.dateNaissance,
            { v -> update { it.copy(dateNaissance = v.filter { c -> c.isDigit() || c == '/' }.take(10)) } },
            KeyboardType.Number
        )
    }
}

@Composable
private fun AdressesStep(draft: InscriptionDraft, update: Update) {
    SectionCard {
        SectionTitle("Adresses du demandeur")
        FormField("Adresse postale", draft.adressePostale, { v -> update { it.copy(adressePostale = v) } })
        // Each country selector picks from the draft's paysOptions.
        PaysSelector("Pays de l'adresse postale", draft.paysOptions, draft.premierPays) { c -> update { it.copy(premierPays = c) } }
        FormField("Code zone postale", draft.premierCodeZone, { v -> update { it.copy(premierCodeZone = v) } })
        FormField("Adresse physique", draft.premiereAdressePhysique, { v -> update { it.copy(premiereAdressePhysique = v) } })
        PaysSelector("Pays de l'adresse physique", draft.paysOptions, draft.deuxiemePays) { c -> update { it.copy(deuxiemePays = c) } }
        FormField("Code zone physique", draft.deuxiemeCodeZone, { v -> update { it.copy(deuxiemeCodeZone = v) } })
        FormField("Adresse de livraison", draft.adresseLivraison, { v -> update { it.copy(adresseLivraison = v) } })
        FormField("Code zone de livraison", draft.codeZoneLivraison, { v -> update { it.copy(codeZoneLivraison = v) } })
    }
}

@Composable
private fun CoordonneesStep(draft: InscriptionDraft, update: Update) {
    SectionCard {
        SectionTitle("Coordonnées")
        // Trimmed on every edit, so leading and trailing spaces never reach the email check.
        FormField("Email", draft.email, { v -> update { it.copy(email = v.trim()) } }, KeyboardType.Email)
        // Digits only: "+228 90" is stored as "22890". The zone code goes in its own field.
        FormField("Téléphone 1", draft.tel1, { v -> update { it.copy(tel1 = v.filter { c -> c.isDigit() }) } }, KeyboardType.Phone)
        FormField("Code zone tél. 1", draft.tel1CodeZone, { v -> update { it.copy(tel1CodeZone = v) } })
        FormField("Téléphone 2", draft.tel2, { v -> update { it.copy(tel2 = v.filter { c -> c.isDigit() }) } }, KeyboardType.Phone)
        FormField("Code zone tél. 2", draft.tel2CodeZone, { v -> update { it.copy(tel2CodeZone = v) } })
        FormField("Téléphone 3", draft.tel3, { v -> update { it.copy(tel3 = v.filter { c -> c.isDigit() }) } }, KeyboardType.Phone)
        FormField("Code zone tél. 3", draft.tel3CodeZone, { v -> update { it.copy(tel3CodeZone = v) } })
    }
}

@Composable
private fun SponsorStep(draft: InscriptionDraft, update: Update) {
    SectionCard {
        SectionTitle("Détails du sponsor")
        // Capped at 10 characters, like the applicant's ID.
        FormField("ID NeoLife du sponsor", draft.sponsorIdNeoLife, { v -> update { it.copy(sponsorIdNeoLife = v.take(10)) } }, KeyboardType.Number)
        FormField("Numéro du sponsor", draft.sponsorNumero, { v -> update { it.copy(sponsorNumero = v) } }, KeyboardType.Phone)
        FormField("N° d'équipe", draft.sponsorNumeroEquipe, { v -> update { it.copy(sponsorNumeroEquipe = v) } })
        FormField("Nom du sponsor", draft.sponsorNom, { v -> update { it.copy(sponsorNom = v) } })
        FormField("Prénoms du sponsor", draft.sponsorPrenoms, { v -> update { it.copy(sponsorPrenoms = v) } })
        PaysSelector("Pays du sponsor", draft.paysOptions, draft.sponsorPays) { c -> update { it.copy(sponsorPays = c) } }
    }
}

@Composable
private fun BanqueStep(draft: InscriptionDraft, update: Update) {
    SectionCard {
        SectionTitle("Coordonnées bancaires (facultatif)")
        FormField("Banque", draft.banqueNom, { v -> update { it.copy(banqueNom = v) } })
        FormField("N° de compte bancaire", draft.banqueNumeroCompte, { v -> update { it.copy(banqueNumeroCompte = v) } })
        // The PDF ticks its boxes only for these exact values.
        ChoiceRow(
            options = listOf("épargne" to "Épargne", "courant" to "Courant"),
            selected = draft.banqueTypeCompte,
            onSelect = { value -> update { it.copy(banqueTypeCompte = value) } }
        )
        FormField("Titulaire du compte", draft.banqueTitulaire, { v -> update { it.copy(banqueTitulaire = v) } })
        FormField("Code agence", draft.banqueCodeAgence, { v -> update { it.copy(banqueCodeAgence = v) } })
        FormField("Nom de l'agence", draft.banqueNomAgence, { v -> update { it.copy(banqueNomAgence = v) } })
    }
}

@Composable
private fun RecapStep(d: InscriptionDraft) {
    SectionCard {
        SectionTitle("Vérifiez les informations avant l'envoi")
        // The ID is shown in parentheses only when dejaInscrit is true.
        RecapRow("Déjà inscrit", if (d.dejaInscrit == true) "Oui (${d.idNeoLife})" else "Non")
        RecapRow("Kit", d.kit?.label.orEmpty())
        // Shows the parsed price, the same value that validation required to be above zero.
        RecapRow("Prix du kit", OrdonnanceMoney.format(d.prixKitDouble))
        RecapRow("Demandeur", "${d.prenoms} ${d.nom}")
        RecapRow("Date de naissance", d.dateNaissance)
        // Blank parts are dropped, so an empty address with a chosen country shows only the
        // country name from paysNom.
        RecapRow("Adresse postale", listOf(d.adressePostale, d.paysNom(d.premierPays)).filter { it.isNotBlank() }.joinToString(", "))
        RecapRow("Adresse physique", listOf(d.premiereAdressePhysique, d.paysNom(d.deuxiemePays)).filter { it.isNotBlank() }.joinToString(", "))
        RecapRow("Email", d.email)
        RecapRow("Téléphone", "${d.tel1CodeZone} ${d.tel1}")
        RecapRow("Sponsor", "${d.sponsorPrenoms} ${d.sponsorNom} (${d.sponsorIdNeoLife})")
        // Bank details are optional, so this row may be empty.
        RecapRow("Banque", listOf(d.banqueNom, d.banqueNumeroCompte).filter { it.isNotBlank() }.joinToString(" · "))
    }
}

/**
 * Shown after a successful send. Download runs savePdf again and Share uses the cached bytes;
 * Terminer closes with sent = true.
 */
@Composable
private fun SentSection(
    numero: String?,
    pdfError: String?,
    onDownload: () -> Unit,
    onShare: () -> Unit,
    onDone: () -> Unit
) {
    SectionCard {
        SectionTitle("Inscription envoyée")
        // Falls back to a generic confirmation when the response carried no number.
        Text(
            text = numero?.let { "Numéro d'inscription : $it" } ?: "L'inscription a bien été enregistrée.",
            style = MaterialTheme.typography.bodyMedium,
            color = greenPrimary
        )
        // Shows why the automatic or manual PDF save failed; the download button below retries it.
        pdfError?.let { error ->
            Text(
                text = "PDF impossible : $error",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
        Spacer(Modifier.height(16.dp))
        Button(onClick = onDownload, shape = RoundedCornerShape(14.dp), modifier = Modifier.fillMaxWidth().height(54.dp)) {
            Text("Télécharger le PDF")
        }
        Spacer(Modifier.height(8.dp))
        OutlinedButton(onClick = onShare, shape = RoundedCornerShape(14.dp), modifier = Modifier.fillMaxWidth().height(54.dp)) {
            Icon(ThinIcons.shareOutline, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text("Partager le PDF")
        }
        Spacer(Modifier.height(8.dp))
        OutlinedButton(onClick = onDone, shape = RoundedCornerShape(14.dp), modifier = Modifier.fillMaxWidth().height(54.dp)) {
            Text("Terminer")
        }
    }
}

/* ----------------------------- Éléments ----------------------------- */

@Composable
private fun SectionTitle(text: String) {
    // Bold section heading followed by a fixed gap.
    Text(text = text, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(8.dp))
}

@Composable
private fun FormField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text
) {
    // Single-line field that passes each raw change to the caller, which does any filtering or
    // capping.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
    Spacer(Modifier.height(8.dp))
}

@Composable
private fun <T> ChoiceRow(options: List<Pair<T, String>>, selected: T?, onSelect: (T) -> Unit) {
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        options.forEach { (value, label) ->
            FilterChip(selected = selected == value, onClick = { onSelect(value) }, label = { Text(label) })
        }
    }
    Spacer(Modifier.height(8.dp))
}

@Composable
private fun PaysSelector(label: String, options: List<Country>, selected: Country?, onSelect: (Country) -> Unit) {
    Text(label, style = MaterialTheme.typography.labelMedium, color = textSecondary)
    // Chips are labelled with each country's name and matched to the selection by equality.
    ChoiceRow(options = options.map { it to it.name }, selected = selected, onSelect = onSelect)
}

@Composable
private fun RecapRow(label: String, value: String) {
    // Weights 1 to 1.4 give the value about 58% of the row width and the label the rest.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.Top) {
        Text(label, style = MaterialTheme.typography.labelMedium, color = textSecondary, modifier = Modifier.weight(1f))
        Text(value, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1.4f))
    }
}
