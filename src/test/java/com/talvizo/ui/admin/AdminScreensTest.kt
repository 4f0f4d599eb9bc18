/*
 * Drives the admin screens in Compose under Robolectric against a MockWebServer back end. setUp
 * saves the admin token "tok-9" and installs a dispatcher that records every request's path,
 * X-Admin-Token header and body in sent, then answers from answers (keyed by path without its
 * query) or with plain success. Each test shows a screen through show and acts on it with the tap
 * and type helpers. It then calls request, which waits for the recorded call to a path and
 * consumes it, so assertions run on what was actually sent. File choosers resolve through picker
 * to whatever nextPick holds at launch time.
 */
package com.talvizo.ui.admin

import android.content.Context
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.activity.compose.setContent
import android.os.Looper
import android.widget.Toast
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.After
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.core.app.ActivityOptionsCompat
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.talvizo.data.auth.AdminSession
import com.talvizo.navigation.adminUserDetailScreen
import com.talvizo.navigation.adminUsersScreen
import com.talvizo.testing.ApiTestServer
import com.talvizo.testing.ApiTestServer.Companion.json
import com.talvizo.testing.TestActivityRule
import com.talvizo.ui.screens.admin.AdminContentScreen
import com.talvizo.ui.screens.admin.AdminLoginScreen
import com.talvizo.ui.screens.admin.AdminPanelScreen
import com.talvizo.ui.screens.admin.AdminStatsScreen
import com.talvizo.ui.screens.admin.AdminVersionScreen
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The admin screens against a MockWebServer back end, files picked through a test result registry. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [AnyThreadToast::class])
class AdminScreensTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * The server comes first, so ApiConfig points at it before any screen starts. The activity
     * registration runs before the compose rule needs the activity.
     */
    @get:Rule(order = 0)
    val api = ApiTestServer()

    @get:Rule(order = 1)
    val testActivity = TestActivityRule()

    @get:Rule(order = 2)
    val compose = createEmptyComposeRule()

    private var scenario: ActivityScenario<ComponentActivity>? = null

    private fun show(content: @Composable () -> Unit) {
        // Each test launches a fresh ComponentActivity and sets the content inside it; close in
        // the After method ends it so the next test does not share it.
        scenario = ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent { content() } }
    }

    @After
    fun close() {
        scenario?.close()
    }

    /**
     * The body is read into a string once, in the dispatcher, so both multipart and JSON bodies
     * can be inspected later on the test thread.
     */
    private class Sent(val path: String, val token: String?, val body: String)
    /**
     * The dispatcher runs on MockWebServer's threads while the test thread reads and edits these
     * collections, hence the concurrent types.
     */
    private val sent = CopyOnWriteArrayList<Sent>()
    private val answers = java.util.concurrent.ConcurrentHashMap<String, String>()

    /** What the next GetContent launch returns. */
    private var nextPick: Uri? = null
    private val picker = object : ActivityResultRegistryOwner {
        override val activityResultRegistry = object : ActivityResultRegistry() {
            // The contract and input are ignored and the result is delivered at once with
            // nextPick, so any launcher (a GetContent, for instance) gets the file set just before
            // the tap. A null nextPick delivers a null result.
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, nextPick)
            }
        }
    }

    @Before
    fun setUp() {
        AdminSession.init(context)
        AdminSession.save("tok-9")
        api.dispatch { request ->
            val path = request.path.orEmpty().removePrefix("/")
            sent += Sent(path, request.getHeader("X-Admin-Token"), request.body.readUtf8())
            json(answers[path.substringBefore('?')] ?: """{"success":true}""")
        }
    }

    private fun file(name: String, content: String): Uri =
        Uri.fromFile(File(context.cacheDir, name).apply { writeText(content) })

    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    private fun tapIcon(description: String) = compose.onNodeWithContentDescription(description).performScrollTo().performClick()
    private fun type(label: String, value: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(value)
    /**
     * Polls for up to 5 seconds until at least one node shows the text; the test fails by timeout
     * otherwise.
     */
    private fun waitText(text: String) = compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Waits for the request to [path] and returns the last one sent there. */
    private fun request(path: String): Sent {
        compose.waitUntil(5_000) { sent.any { it.path == path } }
        // Returns the newest match and drops every record for that path, so the next call for the
        // same path waits for a fresh request instead of returning an old one.
        return sent.last { it.path == path }.also { sent.removeIf { s -> s.path == path } }
    }

    private fun jsonOf(s: Sent) = JsonParser.parseString(s.body).asJsonObject

    /**
     * Matches a form part whose disposition ends in name="…", then any header lines, a blank line,
     * and exactly the value followed by CRLF. For example, name="titre", then CRLF, any headers,
     * an empty line, then "promo" and CRLF. File parts carry "; filename=" after the name, so they
     * never match here. The value is escaped, so a text like "Le guide" matches literally.
     */
    private fun assertPart(body: String, name: String, value: String) =
        assertTrue("$name=$value in $body", Regex("name=\"$name\"\\r\\n(?:[^\\r:]+:[^\\r]*\\r\\n)*\\r\\n${Regex.escape(value)}\\r\\n").containsMatchIn(body))

    @Test
    fun wrongPasswordIsRefusedAndTheRightOneOpensThePanel() {
        // Removes the token saved in setUp, so the later null check proves that a refused login
        // stores nothing.
        AdminSession.clear()
        // Replaces the setUp dispatcher: only a body containing the quoted JSON value "secret"
        // gets a token, and anything else gets a 401 with an error.
        api.dispatch { request ->
            val body = request.body.readUtf8()
            sent += Sent(request.path.orEmpty().removePrefix("/"), null, body)
            if (body.contains("\"secret\"")) json("""{"success":true,"token":"tok-42"}""")
            else json("""{"success":false,"error":"Identifiants administrateur incorrects"}""", 401)
        }
        show {
            // The panel is shown by state: the rule resumes the login call off the main thread,
            // where navigation may not run.
            var opened by remember { mutableStateOf(false) }
            if (opened) AdminPanelScreen({}, {}, {}, {}, {})
            else AdminLoginScreen(onBackClick = {}, onLoginSuccess = { opened = true })
        }
        type("Email administrateur", "admin")
        type("Mot de passe", "faux")
        tap("Se connecter")
        // The test expects the screen's own failure message here, not the error text the server
        // sent.
        waitText("Identifiants incorrects ou serveur injoignable.")
        assertNull(AdminSession.token)
        // The field is cleared first, since performTextInput adds to the text already there.
        compose.onNodeWithText("Mot de passe").performTextClearance()
        type("Mot de passe", "secret")
        tap("Se connecter")
        waitText("Gestion du contenu")
        assertEquals("tok-42", AdminSession.token)
        // request returns the last admin_login.php call, which is the successful one; the refused
        // call is dropped along with it.
        val login = jsonOf(request("admin_login.php"))
        assertEquals("admin", login["email"].asString)
        assertEquals("secret", login["mot_de_passe"].asString)
    }

    @Test
    fun slidePriceListAndBookWithCoverAreUploadedAsMultipart() {
        show {
            // picker is given as the result registry owner, so the screen's file choosers resolve
            // to nextPick rather than to a system picker.
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) { AdminContentScreen(onBack = {}) }
        }
        // nextPick must be set before the tap, because onLaunch answers the launch straight away.
        nextPick = file("promo.png", "PNGDATA")
        tap("Ajouter un slide")
        val slide = request("admin_upload_slide.php")
        assertEquals("tok-9", slide.token)
        assertTrue(slide.body.contains("name=\"fichier\"; filename=\"promo.png\""))
        assertTrue(slide.body.contains("PNGDATA"))
        // No title is typed, and the expected titre "promo" matches the picked name promo.png
        // without its extension.
        assertPart(slide.body, "titre", "promo")
        // The toast text is read through the AnyThreadToast shadow, which records toasts shown off
        // the main thread.
        compose.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Slide publié" }

        nextPick = file("prix_togo.pdf", "%PDF-prix")
        // The upload icon's description names both the list and the country; the request must
        // carry type prix, pays Togo and a PDF content type on the file part.
        tapIcon("Téléverser Liste des prix — Togo")
        val doc = request("admin_upload_document.php")
        assertEquals("tok-9", doc.token)
        assertPart(doc.body, "type", "prix")
        assertPart(doc.body, "pays", "Togo")
        assertTrue(doc.body.contains("name=\"fichier\"; filename=\"prix_togo.pdf\"\r\nContent-Type: application/pdf"))

        // The PDF and the cover are picked one after the other. Each pick is confirmed by its
        // label before nextPick changes, so the second value cannot answer the first launch.
        type("Titre du livre", "Le guide")
        nextPick = file("guide.pdf", "%PDF-livre")
        tap("Choisir le PDF")
        waitText("PDF sélectionné")
        nextPick = file("guide.jpg", "JPGDATA")
        tap("Choisir la couverture (optionnel)")
        waitText("Couverture sélectionnée")
        tap("Publier le livre")
        // The book request must carry the typed title, the PDF under fichier and the cover under
        // couverture.
        val livre = request("admin_upload_livre.php")
        assertEquals("tok-9", livre.token)
        assertPart(livre.body, "titre", "Le guide")
        assertTrue(livre.body.contains("name=\"fichier\"; filename=\"guide.pdf\""))
        assertTrue(livre.body.contains("name=\"couverture\"; filename=\"guide.jpg\""))
        compose.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Livre publié" }
        // Each publication ends in a reload of the lists.
        compose.waitUntil(5_000) { sent.count { it.path == "get_livres.php" } >= 4 }
    }

    @Test
    fun announcementIsPublishedThenEditedThenDeleted() {
        // The stubbed list holds one existing announcement, id 7, titled "Promo"; the edit and
        // delete icons further down are found by that title.
        answers["get_announcements.php"] = """{"success":true,"announcements":[{"id":7,"titre":"Promo","description":"Ancienne","button_text":"Voir","button_action":"catalogue"}]}"""
        show {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) { AdminContentScreen(onBack = {}) }
        }
        type("Titre de l'annonce", "Nouveautés")
        type("Description", "Les produits du mois")
        type("Action du bouton (route ou lien)", "liste_prix")
        nextPick = file("annonce.jpg", "IMG")
        tap("Choisir l'image de couverture (optionnel)")
        waitText("Changer l'image")
        tap("Publier")
        val created = request("admin_upload_announcement.php")
        assertEquals("tok-9", created.token)
        // A new announcement has no id part, while the edit below sends id 7; the id is what tells
        // a creation from an update on the same endpoint.
        assertFalse(created.body.contains("name=\"id\""))
        assertPart(created.body, "titre", "Nouveautés")
        // No button text is typed, so "En savoir plus" is the value the test expects the screen to
        // send by default.
        assertPart(created.body, "button_text", "En savoir plus")
        assertPart(created.body, "button_action", "liste_prix")
        assertTrue(created.body.contains("name=\"image\"; filename=\"annonce.jpg\""))
        compose.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Annonce publiée" }

        tapIcon("Modifier Promo")
        // Tapping edit loads the existing description "Ancienne" into the form.
        compose.onNodeWithText("Ancienne").assertExists()
        compose.onNodeWithText("Titre de l'annonce").performScrollTo().performTextClearance()
        type("Titre de l'annonce", "Promo de mai")
        tap("Mettre à jour")
        val edited = request("admin_upload_announcement.php")
        assertPart(edited.body, "id", "7")
        assertPart(edited.body, "titre", "Promo de mai")
        // No new image is picked during the edit, so the update must have no image part.
        assertFalse(edited.body.contains("name=\"image\""))
        compose.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Annonce modifiée" }

        tapIcon("Supprimer Promo")
        val deleted = request("admin_delete_announcement.php")
        assertEquals("tok-9", deleted.token)
        // Deletion is sent as JSON carrying the id, not as multipart.
        assertEquals(7, jsonOf(deleted)["id"].asInt)
    }

    @Test
    fun bookMovesUpAndNotificationIsSentKeepingTheFieldsOnFailure() {
        // The notification endpoint is made to fail first, to check that the fields survive an
        // error.
        answers["get_livres.php"] = """{"success":true,"livres":[{"id":1,"titre":"Tome A"},{"id":2,"titre":"Tome B"}]}"""
        answers["admin_send_notification.php"] = """{"success":false,"error":"Session administrateur invalide"}"""
        show { AdminContentScreen(onBack = {}) }
        waitText("Tome B")
        tapIcon("Monter Tome B")
        val move = request("admin_move_livre.php")
        assertEquals("tok-9", move.token)
        // Moving "Tome B" up must send its id 2 and direction "up".
        assertEquals(listOf(2, "up"), jsonOf(move).let { listOf(it["id"].asInt, it["direction"].asString) })

        type("Titre de la notification", "Réunion")
        type("Message", "Samedi à 10h")
        tap("Envoyer la notification")
        request("admin_send_notification.php")
        // The failure toast joins the screen's prefix with the server's error text.
        compose.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Échec de l'envoi : Session administrateur invalide" }
        compose.onNodeWithText("Réunion").assertExists()
        // The dispatcher reads answers on every request, so changing the entry here affects only
        // the next send.
        answers["admin_send_notification.php"] = """{"success":true}"""
        tap("Envoyer la notification")
        val notif = jsonOf(request("admin_send_notification.php"))
        assertEquals(listOf("Réunion", "Samedi à 10h"), listOf(notif["titre"].asString, notif["message"].asString))
        // After a successful send the fields are emptied, so the title disappears from the screen.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Réunion").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun statsShowWhatTheServerCounted() {
        // Each count in the stub is distinct, so each assertion below can tell which field the
        // screen showed.
        answers["admin_stats.php"] = """{"success":true,"stats":{"total_users":41,"total_orders":17,"orders_this_month":3,
            "total_inscriptions":9,"inscriptions_this_month":2,"total_downloads":58,
            "downloads_by_document":[{"label":"price_list_togo","count":23}],"top_features":[{"label":"open_commande","count":31}],
            "top_users":[{"user_id":"069-1","name":"Ama Koffi","events":27,"downloads":6}]}}"""
        show { AdminStatsScreen(onBack = {}) }
        waitText("Utilisateurs les plus actifs")
        // Every value must show as its own text node. The top user's line joins events and
        // downloads, for example 27 and 6 become "27 événements · 6 téléchargements".
        listOf("41", "17", "3", "9", "2", "58", "price_list_togo", "23", "open_commande", "31", "Ama Koffi",
            "27 événements · 6 téléchargements").forEach { compose.onNodeWithText(it).assertExists() }
        // The token is checked after the screen has rendered, because request consumes a call that
        // was already sent.
        assertEquals("tok-9", request("admin_stats.php").token)
    }

    @Test
    fun usersListOpensAUsersEvents() {
        answers["admin_users.php"] = """{"success":true,"users":[{"user_id":"069-1","name":"Ama Koffi","email":"ama@test.tg","events":2,"downloads":1}]}"""
        answers["admin_user_events.php"] = """{"success":true,"user":{"user_id":"069-1","name":"Ama Koffi","events":2},
            "events":[{"event":"download_order_pdf","detail":"CMD-0005","cree_le":"2026-05-02 10:00:00"},{"event":"app_open","cree_le":"2026-05-01 09:00:00"}]}"""
        show {
            val nav = rememberNavController()
            // A small NavHost with the two routes, so tapping a user goes through
            // adminUserDetailScreen with the userId path argument.
            NavHost(nav, "admin_users") {
                composable("admin_users") { adminUsersScreen(nav) }
                composable("admin_user_detail/{userId}") { adminUserDetailScreen(nav) }
            }
        }
        waitText("Ama Koffi")
        // The list's subtitle joins user_id and email with " · ".
        compose.onNodeWithText("069-1 · ama@test.tg").assertExists()
        tap("Ama Koffi")
        waitText("download_order_pdf")
        // The first event shows its detail and timestamp joined by " · ". The second event has no
        // detail, so only its name is checked.
        compose.onNodeWithText("CMD-0005 · 2026-05-02 10:00:00").assertExists()
        compose.onNodeWithText("app_open").assertExists()
        // The path is recorded with its query, so the full query string is needed to match it.
        val events = request("admin_user_events.php?user_id=069-1")
        assertEquals("tok-9", events.token)
    }

    @Test
    fun versionIsCheckedThenPublishedAsJson() {
        show { AdminVersionScreen(onBack = {}) }
        type("Code de version", "8")
        type("Nom de version (ex. 1.4.0)", "2.0.0")
        // A minimum code of 9 is above the version code 8, so the screen refuses to publish. The
        // next assertion checks that nothing reached admin_add_version.php.
        type("Code minimal (mise à jour obligatoire en dessous)", "9")
        type("Lien de téléchargement de l'APK", "http://127.0.0.1:18080/files/app.apk")
        tap("Publier la version")
        waitText("Le code minimal doit être compris entre 0 et le code de version.")
        assertTrue(sent.none { it.path == "admin_add_version.php" })
        compose.onNodeWithText("Code minimal (mise à jour obligatoire en dessous)").performTextClearance()
        type("Code minimal (mise à jour obligatoire en dessous)", "8")
        // Set before publishing, so the check the screen makes after publishing reports the new
        // version.
        answers["check_update.php"] = """{"success":true,"update":{"version_code":8,"version_name":"2.0.0","min_version_code":8}}"""
        tap("Publier la version")
        val body = jsonOf(request("admin_add_version.php"))
        assertEquals(
            listOf(8, "2.0.0", 8, "http://127.0.0.1:18080/files/app.apk"),
            listOf(body["version_code"].asInt, body["version_name"].asString, body["min_version_code"].asInt, body["apk_url"].asString),
        )
        // Built from version_name, version_code and min_version_code of the check_update answer.
        waitText("Version proposée : 2.0.0 (code 8, minimum 8)")
    }
}

/**
 * The compose test rule resumes the screens' coroutines on OkHttp's threads (the app resumes them
 * on the main thread), where a Toast cannot take a Looper: toasts are recorded without one.
 */
@Implements(Toast::class)
class AnyThreadToast : ShadowToast() {
    /**
     * Replacing the constructor that takes a Context and a Looper with an empty body skips the
     * looper lookup, while ShadowToast still records the shown text.
     */
    @Implementation
    protected fun __constructor__(context: Context?, looper: Looper?) = Unit
}
