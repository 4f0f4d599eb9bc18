/*
 * Tests the document features by launching MainActivity with a saved session and reaching each
 * feature from the home screen. backEnd installs a synchronous WorkManager and a dispatcher that
 * first waits on any latch in held. It then serves raw bytes from files, returns 404 for unknown
 * /f/ paths, and otherwise answers JSON from answers, defaulting to success. Real PDFs come from
 * pdf, built with PDFBox. One test instead checks PdfLinkExtractor directly, on rotated pages.
 */
package com.talvizo.ui.docs

import android.app.Application
import android.graphics.RectF
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.talvizo.MainActivity
import com.talvizo.data.content.Livre
import com.talvizo.data.content.PdfLinkExtractor
import com.talvizo.data.auth.SessionManager
import com.talvizo.data.order.OrderPdfStorage
import com.talvizo.data.remote.AuthUser
import com.talvizo.testing.ApiTestServer
import com.talvizo.ui.screens.documents.LivreReaderScreen
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionGoTo
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionURI
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Price lists, Démarrer/Catalogue, the PDF viewer, books and locations, reached from home as a user does. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DocsTest {
    /**
     * The server starts first, so ApiConfig's base URL is set before any activity launches.
     */
    @get:Rule(order = 0)
    val api = ApiTestServer()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /** Answers by endpoint ("documents.php?type=prix", "get_livres.php") and files by path ("/f/togo.pdf"). */
    private val answers = ConcurrentHashMap<String, String>()
    /**
     * Keyed by the full path, leading slash included, unlike answers.
     */
    private val files = ConcurrentHashMap<String, ByteArray>()
    /** Files whose answer waits until the test opens the latch. */
    private val held = ConcurrentHashMap<String, CountDownLatch>()
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun backEnd() {
        // With a SynchronousExecutor, any work the app enqueues runs immediately instead of on a
        // background pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        api.dispatch { request ->
            val path = request.path!!
            // The wait is capped at 10 seconds and its result is ignored, so a latch never opened
            // only delays the answer.
            held[path]?.await(10, TimeUnit.SECONDS)
            // Files take priority over JSON answers for the same path.
            files[path]?.let { return@dispatch MockResponse().setBody(Buffer().write(it)) }
            // A file path with no entry gets a 404, as for none.pdf or after files is cleared.
            if (path.startsWith("/f/")) return@dispatch MockResponse().setResponseCode(404)
            // Drops everything up to the first slash, so "/documents.php?type=prix" is looked up
            // as "documents.php?type=prix".
            ApiTestServer.json(answers[path.substringAfter('/')] ?: """{"success":true}""")
        }
    }

    @After
    fun close() {
        scenario?.close()
    }

    private fun start() {
        SessionManager.init(app)
        // The session is saved before the launch, so the activity starts with this user already
        // stored.
        SessionManager.saveSession(AuthUser(id = 7, nom = "Kossi", prenom = "Ama", idNeolife = "069-1234567"))
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun openShortcut(label: String) {
        waitFor(label)
        // The first node is used because a label can appear more than once on the home screen.
        compose.onAllNodesWithText(label)[0].performScrollTo().performClick()
    }

    /** A document of [type] whose file, of [pages] A4 pages, is served at /f/[name].pdf. */
    private fun document(id: Int, type: String, pays: String?, name: String, pages: Int): String {
        // For example, document(1, "prix", "Togo", "togo", 3) serves a 3-page PDF at /f/togo.pdf
        // and returns an entry titled "Document togo". A null pays becomes an unquoted JSON null.
        files["/f/$name.pdf"] = pdf(pages)
        val country = pays?.let { "\"$it\"" } ?: "null"
        return """{"id":$id,"type":"$type","pays":$country,"titre":"Document $name","fichier":"$name.pdf",
            "url":"http://127.0.0.1:18080/f/$name.pdf","cree_le":"2026-12-01"}"""
    }

    @Test
    fun aPriceListOpensInTheViewerWhichSavesToDownloadsAndShares() {
        // Two price lists are given; waiting for the second one shows that the whole list has
        // loaded before tapping the first.
        answers["documents.php?type=prix"] = """{"success":true,"documents":[${document(1, "prix", "Togo", "togo", 3)},
            ${document(2, "prix", "Bénin", "benin", 1)}]}"""
        val resolver = shadowOf(app.contentResolver)
        val saved = ByteArrayOutputStream()
        // The screen inserts through the new activity's resolver, whose first insert is row 1.
        resolver.registerOutputStream(MediaStore.Downloads.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), saved)
        start()
        openShortcut("Liste des prix")
        waitFor("Bénin")
        compose.onNodeWithText("Togo").performClick()
        // The 3-page PDF gives the page indicator "1 / 3".
        waitFor("1 / 3")

        compose.onNodeWithContentDescription("Enregistrer").performClick()
        // Saving and sharing go back to the main thread (toast, chooser): its looper is run while waiting.
        compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Document enregistré dans Téléchargements", ShadowToast.getTextOfLatestToast())
        // The saved bytes must equal the served PDF, and the single insert must target the
        // Download folder under the expected display name.
        assertArrayEquals(files["/f/togo.pdf"], saved.toByteArray())
        val insert = resolver.insertStatements.single()
        assertEquals("Download", insert.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals("Doc-price_list_togo.pdf", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))

        compose.onNodeWithContentDescription("Partager").performClick()
        // Sharing must start a chooser wrapping a PDF intent whose stream is a FileProvider
        // content URI. The shared file is a private copy holding the same bytes.
        val chooser = waitForStarted(Intent.ACTION_CHOOSER)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", send.type)
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.talvizo.fileprovider", "${uri.scheme}://${uri.authority}")
        assertArrayEquals(files["/f/togo.pdf"], OrderPdfStorage.privateFile(app, "Doc-price_list_togo.pdf").readBytes())
    }

    @Test
    fun whenANewerVersionCannotBeDownloadedTheCachedCopyIsShown() {
        answers["documents.php?type=prix"] = """{"success":true,"documents":[${document(1, "prix", "Togo", "togo", 3)}]}"""
        start()
        openShortcut("Liste des prix")
        waitFor("Togo")
        compose.onNodeWithText("Togo").performClick()
        waitFor("1 / 3")
        // The first Retour goes from the viewer back to the list; the second, after the back end
        // changes, goes back home so the list is fetched again.
        compose.onNodeWithContentDescription("Retour").performClick()

        // The server now lists a newer upload whose file is gone.
        answers["documents.php?type=prix"] = answers["documents.php?type=prix"]!!.replace("2026-12-01", "2026-12-02")
        files.clear()
        compose.onNodeWithContentDescription("Retour").performClick()
        openShortcut("Liste des prix")
        waitFor("Togo")
        compose.onNodeWithText("Togo").performClick()
        waitFor("1 / 3")
    }

    @Test
    fun demarrerOpensItsDocumentStraightAway() {
        // A single démarrer document opens straight into the viewer, with 2 pages, without a list
        // step.
        answers["documents.php?type=demarrer"] = """{"success":true,"documents":[${document(3, "demarrer", null, "demarrer", 2)}]}"""
        start()
        openShortcut("Démarrer")
        waitFor("1 / 2")
        compose.onNodeWithText("Document demarrer").assertExists()
    }

    @Test
    fun catalogueWithNoneUploadedSaysSo() {
        // An empty documents array must produce the empty-state message.
        answers["documents.php?type=catalogue"] = """{"success":true,"documents":[]}"""
        start()
        openShortcut("Catalogue")
        waitFor("Aucun document disponible pour le moment.")
    }

    @Test
    fun theBooksListShowsBothAndTheReaderFollowsAnInternalLink() {
        // Page 1 links to page index 2, the third page. The second book points at a path with no
        // file, yet both titles must still be listed.
        files["/f/guide.pdf"] = pdf(3, linkFromFirstTo = 2)
        answers["get_livres.php"] = """{"success":true,"livres":[
            {"id":1,"titre":"Guide du débutant","url_pdf":"http://127.0.0.1:18080/f/guide.pdf"},
            {"id":2,"titre":"Nutrition et santé","url_pdf":"http://127.0.0.1:18080/f/none.pdf"}]}"""
        start()
        openShortcut("Livres numériques")
        waitFor("Nutrition et santé")
        // The first "Lire" belongs to the first book, the guide.
        compose.onAllNodesWithText("Lire")[0].performClick()
        waitFor("1 / 3")
        // Waits until no indeterminate progress remains, so the pages and their links are loaded
        // before the tap.
        compose.waitUntil(10_000) { compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }

        // The link covers the whole first page: a tap on it turns to page 3.
        compose.onRoot().performTouchInput { click(center) }
        waitFor("3 / 3")
    }

    @Test
    fun aBookChosenWhileTheLastOneIsStillDownloadingKeepsItsPages() {
        files["/f/long.pdf"] = pdf(3)
        files["/f/court.pdf"] = pdf(2)
        // The long book's file is held back until release is counted down, so it is still
        // downloading when the second book is chosen.
        val release = CountDownLatch(1).also { held["/f/long.pdf"] = it }
        val livre = mutableStateOf(Livre(id = 11, titre = "Long", urlPdf = "http://127.0.0.1:18080/f/long.pdf"))
        start()
        scenario!!.onActivity { it.setContent { LivreReaderScreen(livre.value, onBackClick = {}) } }
        // takeRequest with a zero timeout returns null once nothing is left, which ends the
        // sequence; each poll drains the requests recorded so far.
        compose.waitUntil(10_000) { generateSequence { api.server.takeRequest(0, TimeUnit.SECONDS) }.any { it.path == "/f/long.pdf" } }

        livre.value = Livre(id = 12, titre = "Court", urlPdf = "http://127.0.0.1:18080/f/court.pdf")
        waitFor("1 / 2")
        // The first book's download ends after the switch; its cancelled load must not replace the pages.
        release.countDown()
        // The cache file of book 11 shows that the first download has finished.
        compose.waitUntil(10_000) { File(app.filesDir, "livre_pdf_cache/livre_11.pdf").exists() }
        // The pause and the idle give the finished load time to land; the page count must still
        // read that of the 2-page book.
        Thread.sleep(300)
        compose.waitForIdle()
        compose.onNodeWithText("1 / 2").assertExists()
    }

    @Test
    fun aTurnedPagesLinkIsPlacedWhereThePageShowsIt() {
        // Two 600×800 pt pages turned 90° and 270°, each with a link over its bottom-left corner.
        val file = File(app.cacheDir, "turned.pdf")
        PDDocument().use { doc ->
            for (turn in listOf(90, 270)) {
                // Each page is 600 by 800 points with a rotation of 90 or 270, so it is displayed
                // 800 wide and 600 high.
                val page = PDPage(PDRectangle(600f, 800f)).apply { rotation = turn }
                page.annotations = listOf(PDAnnotationLink().apply {
                    // The link is 100 wide and 50 high at the page's origin; once the page is
                    // turned, the shown rectangle is 50 wide and 100 high.
                    rectangle = PDRectangle(0f, 0f, 100f, 50f)
                    action = PDActionURI().apply { uri = "https://example.org" }
                })
                doc.addPage(page)
            }
            doc.save(file)
        }
        val links = PdfLinkExtractor.extract(file)
        // Shown 800 wide and 600 high: turned clockwise the corner is at the top left, turned back at the bottom right.
        assertEquals(RectF(0f, 0f, 50f, 100f), links[0]!!.single().rect)
        // For the 270° page the corner ends at the far right and bottom: x from 800 − 50 = 750 to
        // 800, and y from 600 − 100 = 500 to 600.
        assertEquals(RectF(750f, 500f, 800f, 600f), links[1]!!.single().rect)
    }

    @Test
    fun theLocationListOpensTogoWithItsMapsAndShareIntents() {
        start()
        openShortcut("Localisations Neolife")
        waitFor("Togo")
        compose.onNodeWithText("Togo").performClick()
        // The detail screen for Togo is reached through the location list with no JSON answer from
        // the back end.
        waitFor("NeoLife Togo Sarl-U")

        compose.onNodeWithText("Tracer l'itinéraire sur Google Maps").performScrollTo().performClick()
        // The directions button must start a VIEW intent whose data is a directions URL with the
        // office as destination.
        assertTrue(waitForStarted(Intent.ACTION_VIEW).dataString!!.startsWith("https://www.google.com/maps/dir/?api=1&destination=NeoLife+Togo"))
        compose.onNodeWithText("Partager la localisation").performScrollTo().performClick()
        @Suppress("DEPRECATION")
        val text = waitForStarted(Intent.ACTION_CHOOSER).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // Sharing goes through a chooser whose inner intent carries the postal address in its
        // text.
        assertTrue(text, text.contains("03 BP 31066 Lomé 03"))
    }

    @Test
    fun anUnknownLocationCodePopsBack() {
        // Reached the way the app can reach it: an announcement whose button is the detail route.
        answers["get_announcements.php"] = """{"success":true,"announcements":[{"id":5,"titre":"Nos bureaux",
            "description":"Adresses","button_text":"Voir l'adresse","button_action":"localisation_detail/ZZ"}]}"""
        start()
        waitFor("Nos bureaux")
        compose.onNodeWithText("Nos bureaux").performScrollTo().performClick()
        waitFor("Voir l'adresse")
        compose.onNodeWithText("Voir l'adresse").performClick()
        compose.waitForIdle()
        // After the tap, the announcement's button must still be on screen, showing that
        // navigation came back from the unknown detail route.
        compose.onNodeWithText("Voir l'adresse").assertExists()
    }

    /**
     * Idles the main looper on each poll, since activity starts are posted there. Started
     * activities with other actions are read and dropped while searching.
     */
    private fun waitForStarted(action: String): Intent {
        var found: Intent? = null
        compose.waitUntil(5_000) {
            shadowOf(Looper.getMainLooper()).idle()
            found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == action }
            found != null
        }
        return found!!
    }

    /** A real PDF of [pages] A4 pages; with [linkFromFirstTo], page 1 is one link to that page (0-based). */
    private fun pdf(pages: Int, linkFromFirstTo: Int? = null): ByteArray = PDDocument().use { doc ->
        repeat(pages) { doc.addPage(PDPage(PDRectangle.A4)) }
        if (linkFromFirstTo != null) {
            val link = PDAnnotationLink()
            link.rectangle = PDRectangle(0f, 0f, PDRectangle.A4.width, PDRectangle.A4.height)
            link.action = PDActionGoTo().apply { destination = PDPageFitDestination().apply { page = doc.getPage(linkFromFirstTo) } }
            doc.getPage(0).annotations = listOf(link)
        }
        ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
    }
}
