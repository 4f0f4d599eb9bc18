/*
 * Robolectric tests that launch MainActivity through ActivityScenario, with a mock HTTP back end,
 * and check the shell's flows end to end. The dispatcher answers each endpoint from the answers
 * map or with a bare success. It delays the login and register headers and leaves the endpoints in
 * unanswered without any reply. start seeds or clears the session before launching, and close
 * shuts the activity after each test. The flows covered are sign-in, registration, password reset,
 * announcements, the forced-update dialog, the notification worker, logout, the profile clock,
 * admin login, layout on a short screen, a placeholder shortcut and an external link.
 */
package com.talvizo.ui.shell

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.talvizo.MainActivity
import com.talvizo.data.auth.AdminSession
import com.talvizo.data.auth.SessionManager
import com.talvizo.data.remote.AuthUser
import com.talvizo.testing.ApiTestServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** The app shell, started as the host starts it: MainActivity against a MockWebServer back end. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ShellTest {
    /**
     * Order 0 starts the server before the compose rule and before any activity is launched.
     */
    @get:Rule(order = 0)
    val api = ApiTestServer()

    /**
     * The empty rule owns no activity; it finds the compose hierarchy of the activity that start()
     * launches.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Keyed by endpoint file name, for example "login.php", and filled by a test before start() so
     * that the first requests already see it.
     */
    private val answers = ConcurrentHashMap<String, String>()
    /**
     * Copy-on-write because the server thread appends while the test thread searches it.
     */
    private val requests = CopyOnWriteArrayList<RecordedRequest>()
    /** Endpoints that never answer while the test runs. */
    private val unanswered = ConcurrentHashMap.newKeySet<String>()
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun backEnd() {
        // The synchronous executor runs enqueued work at once, which lets the notification test
        // see the worker's post without waiting on a background pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        // Each endpoint answers what the test set for it, else a bare success.
        api.dispatch { request ->
            requests += request
            // "/notifications.php?x=1" becomes "notifications.php", the key used for answers and
            // unanswered.
            val endpoint = request.path!!.substringAfter('/').substringBefore('?')
            // Tests that set no answer still get a success, so screens that call endpoints no test
            // cares about load normally.
            ApiTestServer.json(answers[endpoint] ?: """{"success":true}""").apply {
                // Sign-in answers come once the tap's own frames are done (see awaitSignIn).
                if (endpoint == "login.php" || endpoint == "register.php") setHeadersDelay(300, TimeUnit.MILLISECONDS)
                // NO_RESPONSE keeps the connection open without replying, so the app's call stays
                // pending for the rest of the test.
                if (endpoint in unanswered) socketPolicy = SocketPolicy.NO_RESPONSE
            }
        }
    }

    @After
    fun close() {
        // Closing the scenario destroys the activity so the next test launches a fresh one.
        scenario?.close()
    }

    private fun start(loggedIn: Boolean = true) {
        SessionManager.init(app)
        // The session is set before launch, so the activity starts with it already saved or
        // cleared.
        if (loggedIn) SessionManager.saveSession(AMA) else SessionManager.clear()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * The test's effect dispatcher resumes the sign-in call on OkHttp's thread, which then navigates.
     * The main thread waits, without running frames, until the session is saved and that is done.
     */
    private fun awaitSignIn() {
        // Polls every 10 ms until the sign-in answer has been saved as the session.
        while (SessionManager.user == null) Thread.sleep(10)
        // 300 ms more lets the navigation that follows the save finish before the test reads the
        // screen.
        Thread.sleep(300)
    }

    /**
     * Ten seconds covers answers that arrive over the mock server after the activity starts.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun withoutSessionTheLoginScreenAsksForBothFields() {
        start(loggedIn = false)
        waitFor("Se connecter")
        // Both fields are empty when this tap is made.
        compose.onNodeWithText("Se connecter").performClick()

        compose.onNodeWithText("Veuillez saisir votre email").assertExists()
        compose.onNodeWithText("Veuillez saisir votre mot de passe").assertExists()
        // Validation must stop the form before any login request is made.
        assertTrue(requests.none { it.path!!.startsWith("/login.php") })
    }

    @Test
    fun loginOpensHomeWithTheUserSlidesAnnouncementsAndBottomBar() {
        answers["login.php"] = """{"success":true,"user":{"id":7,"nom":"Kossi","prenom":"Ama","id_neolife":"069-1234567"}}"""
        answers["slides.php"] = """{"success":true,"slides":[{"id":1,"titre":"Promo de juin","url":"http://127.0.0.1:18080/s.png"}]}"""
        answers["get_announcements.php"] = """{"success":true,"announcements":[{"id":5,"titre":"Convention 2026","description":"Lomé"}]}"""
        start(loggedIn = false)
        waitFor("Se connecter")
        // Text fields in tree order: email first, password second.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("ama@example.tg")
        fields[1].performTextInput("secret1")
        compose.onNodeWithText("Se connecter").performClick()
        awaitSignIn()

        // Shown as first name then last name, from the answer's prenom and nom.
        waitFor("Ama Kossi")
        waitFor("Convention 2026")
        // The slide image is found by its content description, which is the slide's titre.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Promo de juin").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Accueil").assertExists()
        compose.onNodeWithText("Profil").assertExists()
        val login = requests.first { it.path == "/login.php" }.body.readUtf8()
        assertTrue(login, login.contains("ama@example.tg") && login.contains("secret1"))
        // The saved session must carry the id_neolife from the login answer.
        assertEquals("069-1234567", SessionManager.user?.idNeolife)
    }

    @Test
    fun registeringCreatesTheAccountAndOpensHome() {
        answers["register.php"] = """{"success":true,"user":{"id":8,"nom":"Mensah","prenom":"Kofi","id_neolife":"069-7654321"}}"""
        start(loggedIn = false)
        waitFor("S'inscrire")
        compose.onNodeWithText("S'inscrire").performClick()
        waitFor("Créer un compte")
        // Waits for the form to settle so every text field exists before they are collected.
        compose.waitForIdle()
        val fields = compose.onAllNodes(hasSetTextAction())
        // Values in field order; the fourth, the NeoLife id, is checked in the body below.
        listOf("Mensah", "Kofi", "kofi@example.tg", "069-7654321", "secret1")
            .forEachIndexed { i, text -> fields[i].performTextInput(text) }
        compose.onNodeWithText("S'inscrire").performScrollTo().performClick()
        awaitSignIn()

        // The home screen greets the registered user as first name then last name.
        waitFor("Kofi Mensah")
        val body = requests.first { it.path == "/register.php" }.body.readUtf8()
        assertTrue(body, body.contains("\"id_neolife\":\"069-7654321\""))
    }

    @Test
    fun aForgottenPasswordIsResetWithTheMailedCode() {
        start(loggedIn = false)
        waitFor("Mot de passe oublié ?")
        compose.onNodeWithText("Mot de passe oublié ?").performClick()
        waitFor("Envoyer le code")
        // Each reset step has a single text field, so onNode finds it without a label.
        compose.onNode(hasSetTextAction()).performTextInput("ama@example.tg")
        compose.onNodeWithText("Envoyer le code").performClick()
        waitFor("Vérifier le code")
        compose.onNode(hasSetTextAction()).performTextInput("123456")
        compose.onNodeWithText("Vérifier le code").performClick()
        waitFor("Réinitialiser")
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("nouveau1")
        fields[1].performTextInput("nouveau1")
        compose.onNodeWithText("Réinitialiser").performClick()

        waitFor("Votre mot de passe a bien été réinitialisé.")
        val body = requests.first { it.path == "/reset_password.php" }.body.readUtf8()
        // The reset request must carry both the mailed code and the new password.
        assertTrue(body, body.contains("123456") && body.contains("nouveau1"))
    }

    @Test
    fun anAnnouncementOpensItsDetailAndAnUnknownIdIsNotFound() {
        // The button's action is used as a route, pointing to an announcement id the list lacks.
        answers["get_announcements.php"] = """{"success":true,"announcements":[{"id":5,"titre":"Convention 2026",
            "description":"Lomé, 12 mars","button_text":"Voir la suite","button_action":"announcement_detail/99"}]}"""
        start()
        waitFor("Convention 2026")
        compose.onNodeWithText("Convention 2026").performScrollTo().performClick()
        // Waits for the detail screen, then for idle, so its button is laid out before the click.
        waitFor("Annonce")
        compose.waitForIdle()

        // The detail's button follows its action as a route, here to an id nobody has.
        compose.onNodeWithText("Voir la suite").performClick()
        waitFor("Annonce introuvable")
    }

    @Test
    fun aForcedVersionShowsTheBlockingDialogWithoutBottomBar() {
        // A minimum version code of 999 makes the update required, so the blocking dialog appears
        // instead of the normal shell.
        answers["check_update.php"] = """{"success":true,"update":{"version_code":999,"version_name":"9.9",
            "min_version_code":999,"apk_url":"https://example.org/app.apk"}}"""
        start()
        waitFor("Mise à jour requise")
        compose.onNodeWithText("Mettre à jour").assertExists()
        // Profil is a bottom-bar label, so its absence shows the bar is hidden.
        compose.onNodeWithText("Profil").assertDoesNotExist()
    }

    @Test
    fun aSentNotificationIsPostedByTheWorkerAndListed() {
        // The permission is granted up front, so the worker is allowed to post its notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        answers["notifications.php"] = """{"success":true,"notifications":[{"id":3,"titre":"Réunion samedi","message":"Salle A à 10h"}]}"""
        start()
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Waits for the worker, run synchronously, to post what notifications.php returned.
        compose.waitUntil(10_000) { manager.allNotifications.isNotEmpty() }
        // The posted title is the notification's titre.
        assertEquals("Réunion samedi", manager.allNotifications[0].extras.getString(Notification.EXTRA_TITLE))

        // The same notification must also appear in the in-app list.
        compose.onNodeWithContentDescription("Notifications").performClick()
        waitFor("Salle A à 10h")
    }

    @Test
    fun logoutFromCompteReturnsToLogin() {
        answers["stats.php"] = """{"success":true,"commandes":4,"inscriptions":2}"""
        start()
        waitFor("Profil")
        compose.onNodeWithText("Profil").performClick()
        // "4" is the commandes count from stats.php, so the profile's stats have loaded before
        // logging out.
        waitFor("4")
        compose.onNodeWithText("Se déconnecter").performScrollTo().performClick()

        waitFor("Se connecter")
        // Logout must also clear the stored session.
        assertNull(SessionManager.user)
    }

    @Test
    fun theProfileClockRunsWhileTheStatsAreStillComing() {
        // With stats never answered, the profile stays in its loading state for the whole test.
        unanswered += "stats.php"
        start()
        waitFor("Profil")
        compose.onNodeWithText("Profil").performClick()
        waitFor("Inscriptions générées")

        // With the default zone moved 5 h 30 ahead, the clock's next tick shows another time.
        val zone = TimeZone.getDefault()
        try {
            // 19,800,000 ms is 5 h 30; the new zone adds that to the current default offset.
            TimeZone.setDefault(SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 19_800_000, "Décalé"))
            compose.waitUntil(5_000) {
                // The wait succeeds once the clock shows the current time formatted in the shifted
                // zone, which proves it re-renders while stats are still loading.
                compose.onAllNodesWithText(SimpleDateFormat("HH:mm", Locale.FRENCH).format(Date())).fetchSemanticsNodes().isNotEmpty()
            }
        } finally {
            // Restored in finally so a failed wait cannot leave other tests in the shifted zone.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun theAdminSpaceAsksForTheAdminLoginEvenWithAStoredToken() {
        AdminSession.init(app)
        // A stored admin token must still not skip the admin login screen.
        AdminSession.save("tok-old")
        start()
        waitFor("Profil")
        compose.onNodeWithText("Profil").performClick()
        compose.onNodeWithText("Espace administrateur").performScrollTo().performClick()

        waitFor("Email administrateur")
        // Cleared at the end so the token does not carry into later tests.
        AdminSession.clear()
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun theOrderWizardsLastButtonScrollsAboveTheBottomBar() {
        start()
        waitFor("Commandes")
        // On this short screen the bar covers the shortcut's row, so the click is sent as an action.
        compose.onNodeWithText("Commandes").performSemanticsAction(SemanticsActions.OnClick)
        waitFor("Nouvelle commande")
        compose.onNodeWithText("Nouvelle commande").performClick()
        // Three swipes from the middle to the top scroll the wizard as far down as it goes.
        compose.onRoot().performTouchInput { repeat(3) { swipeUp(startY = centerY, endY = top) } }

        val button = compose.onNodeWithText("Suivant").getBoundsInRoot()
        // The last button's bottom edge must sit at or above the top edge of the bar's Accueil
        // item.
        assertTrue(button.bottom <= compose.onNodeWithText("Accueil").getBoundsInRoot().top)
    }

    @Test
    fun aPlaceholderShortcutOpensItsComingSoonScreen() {
        start()
        waitFor("Renouvellement")
        compose.onNodeWithText("Renouvellement").performScrollTo().performClick()
        // Tapping the placeholder shortcut must open the coming-soon screen.
        waitFor("Bientôt disponible")
    }

    @Test
    fun theTicketsIntroButtonOpensItsAddress() {
        start()
        waitFor("Tickets")
        compose.onNodeWithText("Tickets").performClick()
        waitFor("Accéder à la billetterie")
        compose.onNodeWithText("Accéder à la billetterie").performClick()

        // nextStartedActivity returns null once the queue is empty, which ends the sequence; the
        // first ACTION_VIEW intent is the one the button fired.
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
        assertEquals("https://iventlink.com/login", opened?.dataString)
    }

    private companion object {
        /**
         * The session user that start() saves for signed-in tests.
         */
        val AMA = AuthUser(id = 7, nom = "Kossi", prenom = "Ama", idNeolife = "069-1234567")
    }
}
