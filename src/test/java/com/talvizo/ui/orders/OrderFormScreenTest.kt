/*
 * Robolectric tests of OrderFormScreen, covering its recent-orders list and the seven-step order
 * wizard up to the saved PDF. serve installs the mock back end per test, so each test can choose
 * the get_orders answer, and records every request. setUp saves a session whose idNeolife appears
 * in the request paths and bodies. fillUpToPayment drives identification, contact details and
 * payment, and addProduct opens the product picker and picks one product by name. The tests then
 * check the orders.php body, the PDF written to the registered Downloads stream, and the track.php
 * events.
 */
package com.talvizo.ui.orders

import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.talvizo.data.auth.SessionManager
import com.talvizo.data.order.Currencies
import com.talvizo.data.order.PaymentRefFormat
import com.talvizo.data.order.formatMoney
import com.talvizo.data.remote.AuthUser
import com.talvizo.testing.ApiTestServer
import com.talvizo.testing.ApiTestServer.Companion.json
import com.talvizo.testing.TestActivityRule
import com.talvizo.ui.screens.order.OrderFormScreen
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDTextField
import com.tom_roush.pdfbox.text.PDFTextStripper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.util.Collections

/** The commandes route: recent orders, and the wizard from the first step to the saved PDF. */
@RunWith(RobolectricTestRunner::class)
class OrderFormScreenTest {
    /**
     * Application context used for PDFBox, the session store and the shadowed content resolver.
     */
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @get:Rule(order = 0)
    val api = ApiTestServer()

    @get:Rule(order = 1)
    val testActivity = TestActivityRule()

    /**
     * The plain compose rule gives no activity, so the Downloads stream is registered on the
     * application context's resolver instead.
     */
    @get:Rule(order = 2)
    val compose = createComposeRule()

    /**
     * Synchronized because the server thread appends while the test thread filters it.
     */
    private val requests = Collections.synchronizedList(mutableListOf<Pair<String, String>>())

    @Before
    fun setUp() {
        PDFBoxResourceLoader.init(context)
        SessionManager.init(context)
        // The session user's idNeolife is expected in the get_orders query and in the order body.
        SessionManager.saveSession(AuthUser(id = 7, nom = "Koffi", prenom = "Ama", idNeolife = "069-1234567"))
    }

    /**
     * Must run before setContent, since the screen requests recent orders as it opens; the default
     * answer is an empty list.
     */
    private fun serve(orders: String = """{"success":true,"orders":[]}""") = api.dispatch { request: RecordedRequest ->
        requests += request.path.orEmpty() to request.body.readUtf8()
        // The query string and leading slash are dropped, so routing matches on the endpoint file
        // name alone.
        when (request.path.orEmpty().substringBefore('?').removePrefix("/")) {
            "get_orders.php" -> json(orders)
            "products.php" -> json(
                """{"success":true,"products":[
                {"code":"9001","nom":"Savon Test","variante":"1 Litre","categorie":"Maison","pv":10},
                {"code":"9002","nom":"Thé Test","variante":"","categorie":"Boissons","pv":25}]}"""
            )
            "orders.php" -> json("""{"success":true,"order_id":5,"numero":"CMD-0005"}""")
            "track.php" -> json("""{"success":true}""")
            else -> MockResponse().setResponseCode(404)
        }
    }

    /**
     * onNodeWithText requires the text to match exactly one node.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * performTextReplacement overwrites a field's current value, so prefilled fields such as a
     * row's quantity are replaced rather than appended to.
     */
    private fun type(label: String, value: String, index: Int = 0) =
        compose.onAllNodesWithText(label)[index].performScrollTo().performTextReplacement(value)

    /** Identification, coordonnées and payment with [reference]. */
    private fun fillUpToPayment(reference: String) {
        // Each step below ends with Suivant only after its required fields are set, so the wizard
        // ends on step 4.
        tap("Nouvelle commande")
        // Choosing the country fixes the 069 prefix that the next check expects joined to the
        // typed number.
        tap("Togo (069)")
        type("Numéro ID NeoLife", "1234567")
        compose.onNodeWithText("ID complet : 069-1234567").assertExists()
        tap("Suivant")
        type("Nom complet", "Ama Koffi")
        type("Téléphone", "90112233")
        tap("Suivant")
        // Payment mode "03" is what the body's mode_paiement must carry.
        tap("03 — Mobile Money")
        type("Référence de paiement", reference)
        tap("Suivant")
    }

    private fun addProduct(name: String) {
        // The button's count is the number of product rows, taken as the number of "Prix unitaire"
        // fields: "(0/20)" before the first product and "(1/20)" before the second.
        tap("Ajouter un produit (${compose.onAllNodesWithText("Prix unitaire").fetchSemanticsNodes().size}/20)")
        // The picker fills from products.php, so the name may appear only after the network
        // answer.
        compose.waitUntil(5_000) { compose.onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(name).performClick()
    }

    /**
     * Parses every track.php body as JSON for the event checks.
     */
    private fun events() = requests.filter { it.first == "/track.php" }.map { JsonParser.parseString(it.second).asJsonObject }

    @Test
    fun orderWithTwoProductsAndDeliveryIsSentAndItsPdfSavedInDownloads() {
        serve()
        // Robolectric answers the first MediaStore insert of the activity's resolver with .../1.
        val resolver = shadowOf(context.contentResolver)
        val saved = ByteArrayOutputStream()
        // Registered before the screen opens, so the bytes of the download reach saved.
        resolver.registerOutputStream(MediaStore.Downloads.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), saved)
        compose.setContent { OrderFormScreen(onBack = {}) }

        fillUpToPayment("123456789012")
        // Delivery adds the address step and is sent as mode_reception "2".
        tap("2 — Livraison")
        tap("Suivant")
        // The newline is expected to survive unchanged into the body's adresse.
        type("Adresse", "Rue 12, Bè\nLomé")
        type("Code zone", "LB3")
        tap("Suivant")
        addProduct("Savon Test — 1 Litre")
        addProduct("Thé Test")
        // Row 2 is the second product; row 1 keeps its quantity, which the body shows as 1.
        type("Quantité", "12", index = 1)
        type("Prix unitaire", "2500", index = 0)
        type("Prix unitaire", "1000", index = 1)
        // 1 × 2500 + 12 × 1000 = 14500, shown in FCFA for Togo.
        compose.onNodeWithText("TOTAL : ${formatMoney(14500.0, Currencies.FCFA)}").assertExists()
        tap("Suivant")
        tap("Confirmer la commande")
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Commande N° CMD-0005 enregistrée").fetchSemanticsNodes().isNotEmpty() }

        // single also fails if the order was posted twice.
        val body = JsonParser.parseString(requests.single { it.first == "/orders.php" }.second).asJsonObject
        assertEquals("069-1234567", body["id_neolife"].asString)
        // distributeur_id is the typed digits without the country prefix.
        assertEquals("1234567", body["distributeur_id"].asString)
        assertEquals("Togo", body["pays"].asString)
        assertEquals("Ama Koffi", body["nom"].asString)
        assertEquals("03", body["mode_paiement"].asString)
        assertEquals("123456789012", body["reference_paiement"].asString)
        assertEquals("2", body["mode_reception"].asString)
        assertEquals("Rue 12, Bè\nLomé", body["adresse"].asString)
        assertEquals("LB3", body["code_zone"].asString)
        val items = body["items"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("9001", "9002"), items.map { it["code_produit"].asString })
        // The first row's quantity was never typed and is still sent as 1.
        assertEquals(listOf(1, 12), items.map { it["quantite"].asInt })
        assertEquals(listOf(2500.0, 1000.0), items.map { it["prix_unitaire"].asDouble })

        tap("Télécharger le PDF")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Téléchargement réussi").fetchSemanticsNodes().isNotEmpty() }
        // Exactly one MediaStore insert is expected, into the Download folder, with a
        // "Bon-de-commande-" display name.
        val insert = resolver.insertStatements.single()
        assertEquals("Download", insert.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertTrue(insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("Bon-de-commande-"))
        PDDocument.load(saved.toByteArray()).use { pdf ->
            val form = pdf.documentCatalog.acroForm
            assertEquals("Ama Koffi", form.getField("NOM").valueAsString)
            // A viewer draws the filled fields with the font their DA names: it must be one the form holds.
            val daFont = (form.getField("NOM") as PDTextField).defaultAppearance.substringAfter("/").substringBefore(" ")
            // getFont returns null when the default resources lack that name, so the assertion
            // fails with the font name as its message.
            assertNotNull(daFont, form.defaultResources.getFont(COSName.getPDFName(daFont)))
            assertEquals("Savon Test — 1 Litre", form.getField("DescriptionRow1").valueAsString)
            assertEquals("Thé Test", form.getField("DescriptionRow2").valueAsString)
            assertEquals("12", form.getField("QuantityRow2").valueAsString)
            // 310 matches 1 × 10 + 12 × 25 from the served pv values.
            assertEquals("310", form.getField("PVRow21").valueAsString)
            assertEquals("03", form.getField("MODE DE PAIEMENT").valueAsString)
            // The distributor id and the payment reference are drawn on the page, one cell per character.
            val pageText = PDFTextStripper().getText(pdf).filterNot { it.isWhitespace() }
            assertTrue(pageText, pageText.contains("69-1234567"))
            assertTrue(pageText, pageText.contains("123456789012"))
        }
        // Events are posted asynchronously, so the test waits for at least three before comparing.
        compose.waitUntil(5_000) { events().size >= 3 }
        // Comparing as a set ignores order and any repeated event.
        assertEquals(setOf("open_commande", "open_new_order", "download_order_pdf"), events().map { it["event"].asString }.toSet())
    }

    @Test
    fun nineDigitReferenceIsRefused() {
        serve()
        compose.setContent { OrderFormScreen(onBack = {}) }
        // A nine-digit reference must fail the payment step's format check.
        fillUpToPayment("123456789")
        compose.onNodeWithText(PaymentRefFormat.errorMessage).assertExists()
        // The wizard must stay on step 3 after the refusal.
        compose.onNodeWithText("Étape 3/7 — Paiement").assertExists()
    }

    @Test
    fun anOrderWithOnlyTheDeliveryFeeIsRefused() {
        serve()
        compose.setContent { OrderFormScreen(onBack = {}) }
        fillUpToPayment("123456789012")
        tap("2 — Livraison")
        tap("Suivant")
        type("Adresse", "Rue 12, Bè\nLomé")
        tap("Suivant")
        // Adds only the delivery-fee line, which must not count as a product.
        tap("Ajouter les frais de livraison")
        type("Prix unitaire", "1000")
        tap("Suivant")
        // A total made only of the fee is refused at the products step.
        compose.onNodeWithText("Veuillez ajouter au moins un produit.").assertExists()
    }

    @Test
    fun recentOrdersComeFromTheServer() {
        serve(
            """{"success":true,"orders":[{"numero":"CMD-0001","date_commande":"2026-12-01","nom":"Ama Koffi",
            "mode_paiement":"03","id_neolife":"069-1234567","pays":"Ghana","total_montant":1250,"statut":"en_attente"}]}"""
        )
        compose.setContent { OrderFormScreen(onBack = {}) }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("N° CMD-0001").fetchSemanticsNodes().isNotEmpty() }
        // The order's country, Ghana, selects GHS for the amount.
        compose.onNodeWithText(formatMoney(1250.0, Currencies.GHS)).assertExists()
        // Payment code "03" is shown by its label rather than its number.
        compose.onNodeWithText("Mobile Money").assertExists()
        // Recent orders are requested with the session's id and a limit of 10.
        assertTrue(requests.any { it.first == "/get_orders.php?id_neolife=069-1234567&limit=10" })
    }

    @Test
    fun recentOrdersFailureShowsTheRepositoryError() {
        // success false with an error message is expected to appear after the screen's own prefix.
        serve("""{"success":false,"error":"Accès refusé"}""")
        compose.setContent { OrderFormScreen(onBack = {}) }
        compose.waitUntil(5_000) {
            compose.onAllNodesWithText("Impossible de charger vos commandes : Accès refusé").fetchSemanticsNodes().isNotEmpty()
        }
    }
}
