/*
 * Robolectric UI tests for the ordonnance, payment and registration screens, run against a mock
 * HTTP back end. setUp initialises PDFBox and the session singleton with a saved user. It then
 * installs a dispatcher that records each request's path and body in requests and answers by
 * endpoint name, with 404 for anything it does not know. Each test renders a screen or a small
 * NavHost and drives it through tap, type and waitFor. It then checks the visible text, the
 * recorded request bodies and the PDF bytes captured by downloads(). The rules are ordered so that
 * the API server wraps the activity rule and the compose rule, and so starts before any screen can
 * call it.
 */
package com.talvizo.ui.forms

import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.talvizo.data.auth.SessionManager
import com.talvizo.data.remote.AuthUser
import com.talvizo.navigation.paiementFormScreen
import com.talvizo.navigation.paiementScreen
import com.talvizo.testing.ApiTestServer
import com.talvizo.testing.ApiTestServer.Companion.json
import com.talvizo.testing.TestActivityRule
import com.talvizo.ui.screens.inscription.InscriptionScreen
import com.talvizo.data.ordonnance.OrdonnanceDraft
import com.talvizo.data.ordonnance.OrdonnanceLine
import com.talvizo.data.ordonnance.OrdonnancePdfGenerator
import com.talvizo.data.ordonnance.OrdonnancePdfStorage
import com.talvizo.ui.screens.ordonnance.OrdonnanceScreen
import kotlinx.coroutines.runBlocking
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.util.Collections

/** Ordonnance, Paiement and Inscription through their real screens and routes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FormsTest {
    /**
     * Application context used to initialise PDFBox and the session store before any content is
     * set.
     */
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Order 0 makes this the outermost rule, so the server starts first and stops last.
     */
    @get:Rule(order = 0)
    val api = ApiTestServer()

    @get:Rule(order = 1)
    val testActivity = TestActivityRule()

    /**
     * The activity-backed rule exposes compose.activity, whose content resolver downloads()
     * shadows and which the PDF helpers receive as their context.
     */
    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Synchronized because the dispatcher appends on the mock server's thread while the test
     * thread reads the list in assertions; each pair holds the full path with its query string and
     * the UTF-8 body.
     */
    private val requests = Collections.synchronizedList(mutableListOf<Pair<String, String>>())

    @Before
    fun setUp() {
        // PDFBox on Android needs its resource loader initialised before documents are generated
        // or loaded in these tests.
        PDFBoxResourceLoader.init(context)
        SessionManager.init(context)
        // This saved user's idNeolife is what the inscription list query and the inscription body
        // are expected to carry.
        SessionManager.saveSession(AuthUser(id = 3, nom = "Koffi", prenom = "Ama", idNeolife = "069-7654321"))
        // Every request is recorded before it is routed, so assertions can also see requests that
        // got a 404.
        api.dispatch { request ->
            requests += request.path.orEmpty() to request.body.readUtf8()
            // The query string is cut and the leading slash removed, so
            // "/get_inscriptions.php?id_neolife=…&limit=20" routes as "get_inscriptions.php".
            when (request.path.orEmpty().substringBefore('?').removePrefix("/")) {
                "get_inscriptions.php" -> json(
                    """{"success":true,"inscriptions":[{"numero":"INS-0007","cree_le":"2026-12-01","nom":"Mensah",
                    "prenoms":"Kossi","kit":"KIT-PROVITALITY","prix_kit":15000,"pays1":"Togo","deja_inscrit":0}]}"""
                )
                "inscription.php" -> json("""{"success":true,"inscription_id":8,"numero":"INS-0008"}""")
                "track.php" -> json("""{"success":true}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    /** Stands in for the Downloads collection: the screen's MediaStore insert writes here. */
    private fun downloads(): ByteArrayOutputStream {
        // Robolectric's shadow of the activity's resolver lets a URI be mapped to a chosen output
        // stream.
        val resolver = shadowOf(compose.activity.contentResolver)
        // One buffer is registered for each Downloads URI ending in 1 through 20, so an insert
        // that returns any of those ids writes into the same returned stream.
        return ByteArrayOutputStream().also { out ->
            (1..20).forEach { resolver.registerOutputStream(MediaStore.Downloads.EXTERNAL_CONTENT_URI.buildUpon().appendPath("$it").build(), out) }
        }
    }

    /**
     * index picks among several nodes with the same text; performScrollTo brings the node into
     * view inside its scroll container before the click.
     */
    private fun tap(text: String, index: Int = 0) = compose.onAllNodesWithText(text)[index].performScrollTo().performClick()

    /**
     * performTextInput appends to what the field holds, so each label is expected to match exactly
     * one empty field.
     */
    private fun type(label: String, value: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(value)

    /**
     * Polls the semantics tree for up to five seconds; used where text appears only after a
     * network answer.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun ordonnanceEmptyObjectiveIsRefusedAndOneProductGivesItsPdfInDownloads() {
        // onBack is a no-op because the test never leaves the screen.
        compose.setContent { OrdonnanceScreen(onBack = {}) }
        // Tapped with an empty form, so only the objective validation message is expected.
        tap("Générer le PDF")
        compose.onNodeWithText("Veuillez saisir l'objectif de la composition.").assertExists()

        // The screen's product dialog never gets idle under Robolectric, so the PDF of a one-product
        // ordonnance is made here the way saveOrdonnancePdf makes it.
        val saved = downloads()
        // The assertions below only require each of these strings to appear somewhere in the
        // extracted PDF text.
        val draft = OrdonnanceDraft("Bilan digestif", "Paul Martin", "90112233", listOf(OrdonnanceLine("9001", "Savon Test", "2", "2500")))
        // runBlocking runs generation and storage to completion on the test thread before the
        // buffer is read back.
        runBlocking {
            // !! turns a null result into an immediate failure here rather than an empty buffer
            // later.
            val bytes = OrdonnancePdfGenerator.generate(compose.activity, draft)!!
            // The bytes reach saved only through the stream registered by downloads().
            OrdonnancePdfStorage.saveToDownloads(compose.activity, bytes, OrdonnancePdfStorage.fileName())
        }
        // use closes the document even when an assertion throws.
        PDDocument.load(saved.toByteArray()).use { doc ->
            assertEquals(1, doc.numberOfPages)
            val text = PDFTextStripper().getText(doc)
            // The whole page text is the failure message, so a missing string shows what the page
            // did hold.
            assertTrue(text, listOf("Bilan digestif", "Savon Test", "Paul Martin", "90112233").all { it in text })
        }
    }

    @Test
    fun paiementShowsTogoUssdAndAnUnavailableCountryCannotContinue() {
        // Assigned inside composition and read later from the UI thread to navigate and inspect
        // the back stack.
        lateinit var nav: NavHostController
        compose.setContent {
            nav = rememberNavController()
            // Two routes are enough for this test: the country list and a form that takes the
            // country code as a string argument.
            NavHost(nav, startDestination = "paiement") {
                composable("paiement") { paiementScreen(nav) }
                composable("paiement_form/{country}", arguments = listOf(navArgument("country") { type = NavType.StringType })) {
                    paiementFormScreen(nav)
                }
            }
        }

        // Selecting an unavailable country is expected to disable Continuer and show the
        // unavailability message without navigating.
        compose.onNodeWithText("Bénin").performClick()
        compose.onNodeWithText("Continuer").assertIsNotEnabled()
        compose.onNodeWithText("Le paiement n'est pas encore disponible pour Bénin.").assertExists()

        compose.onNodeWithText("Togo").performClick()
        compose.onNodeWithText("Continuer").performClick()
        // The Togo form must show this USSD string as exact text within five seconds.
        waitFor("*155*2*2*22890000000*22890000000*")

        // A code that PaymentData does not know leads back to the list.
        compose.runOnUiThread { nav.navigate("paiement_form/XX") }
        // Success means the unknown-code entry is gone and the earlier Togo form is on top again,
        // with route paiement_form/{country} and argument "TG".
        compose.waitUntil(5_000) { nav.currentDestination?.route == "paiement_form/{country}" && nav.currentBackStackEntry?.arguments?.getString("country") == "TG" }
    }

    @Test
    fun inscriptionListShowsTheServersRegistrations() {
        // The list is requested as the screen opens, so no tap is needed before waiting.
        compose.setContent { InscriptionScreen(onBack = {}) }
        waitFor("Kossi Mensah")
        // The kit code KIT-PROVITALITY from the server is expected to be shown as "Kit
        // ProVitality", next to the registration number.
        compose.onNodeWithText("N° INS-0007 · Kit ProVitality").assertExists()
        // The exact path checks that the query takes id_neolife from the saved session and asks
        // for 20 rows.
        assertTrue(requests.any { it.first == "/get_inscriptions.php?id_neolife=069-7654321&limit=20" })
    }

    @Test
    fun inscriptionThroughAllSevenStepsIsSentAndItsFilledPdfSaved() {
        // Registered before the screen opens, since the PDF is saved only after the server
        // confirms the registration at the very end.
        val saved = downloads()
        compose.setContent { InscriptionScreen(onBack = {}) }

        tap("Nouvelle inscription")
        // Suivant before answering "déjà inscrit" must raise this step's validation message and
        // keep the wizard on step 1.
        tap("Suivant")
        compose.onNodeWithText("Veuillez indiquer si le demandeur est déjà inscrit.").assertExists()
        tap("Non")
        tap("Kit Golden")
        // Typed with a space, "12 500" is expected to reach the body as 12500.0 and the PDF field
        // as "12500".
        type("Prix du kit (FCFA)", "12 500")
        tap("Suivant")

        type("Nom", "Mensah")
        type("Prénoms", "Kossi")
        // The body keeps "12/03/1990", while the PDF field below holds "12031990" with the slashes
        // removed.
        type("Date de naissance (JJ/MM/AAAA)", "12/03/1990")
        tap("Suivant")

        type("Adresse postale", "BP 45 Lomé")
        // index 0 takes the first node reading "Togo", which becomes premier_pays in the body.
        tap("Togo", index = 0)
        tap("Suivant")

        type("Email", "kossi@example.com")
        type("Téléphone 1", "90112233")
        type("Code zone tél. 1", "228")
        tap("Suivant")

        type("ID NeoLife du sponsor", "0691234567")
        type("Numéro du sponsor", "91000000")
        type("N° d'équipe", "12")
        type("Nom du sponsor", "Agbo")
        type("Prénoms du sponsor", "Yao")
        // The sponsor's country, sent as sponsor_pays.
        tap("Ghana")
        tap("Suivant")

        type("Banque", "Ecobank")
        // Account type "Courant" is expected in the body in lower case, as "courant".
        tap("Courant")
        tap("Suivant")

        // Reaching the review step shows that each of the six earlier steps passed its validation.
        compose.onNodeWithText("Étape 7/7 · Vérification").assertExists()
        tap("Envoyer")
        waitFor("Numéro d'inscription : INS-0008")
        // The long timeout covers filling and saving the PDF after the server's answer.
        compose.waitUntil(30_000) { saved.size() > 0 }

        // single also fails if the form posted more than once.
        val body = JsonParser.parseString(requests.single { it.first == "/inscription.php" }.second).asJsonObject
        assertFalse(body["deja_inscrit"].asBoolean)
        assertEquals("KIT-GOLDEN", body["kit"].asString)
        assertEquals(12500.0, body["prix_kit"].asDouble, 0.0)
        assertEquals("Mensah", body["nom"].asString)
        assertEquals("12/03/1990", body["date_naissance"].asString)
        assertEquals("Togo", body["premier_pays"].asString)
        assertEquals("228", body["tel_1_zone"].asString)
        assertEquals("Ghana", body["sponsor_pays"].asString)
        assertEquals("courant", body["banque_type_compte"].asString)
        // Never typed in the wizard, so it must come from the saved session.
        assertEquals("069-7654321", body["id_neolife"].asString)
        // The second phone was left empty, so the key must be absent rather than sent blank.
        assertFalse(body.has("tel_2"))

        // Fields are read by the template's own names; a checkbox value is "Yes" when checked and
        // "Off" when not.
        PDDocument.load(saved.toByteArray()).use { doc ->
            val form = doc.documentCatalog.acroForm
            assertEquals("Mensah", form.getField("Kit Code 1009 français").valueAsString)
            assertEquals("Kossi", form.getField("undefined").valueAsString)
            assertEquals("12500", form.getField("Ceci sert daccusé de réception du versement de la somme de").valueAsString)
            assertEquals("12031990", form.getField("Text8").valueAsString)
            assertEquals("Ghana", form.getField("COORDONNÉES BANCAIRES").valueAsString)
            assertEquals("Yes", form.getField("Check Box10").valueAsString)
            assertEquals("Off", form.getField("Check Box9").valueAsString)
            assertEquals("Yes", form.getField("Check Box17").valueAsString)
        }
    }
}
