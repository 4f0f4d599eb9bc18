/*
 * Starts MainActivity under Robolectric with a saved session and a local API server, then checks
 * what happens at start-up: two uniquely named WorkManager jobs, an app_open tracking request that
 * carries the user's id, the home screen showing the first name, and CrashLog handing crashes on
 * to the previous uncaught-exception handler. The three rules are plain fields ordered by one
 * RuleChain. This means the server is up, and the session and test WorkManager exist, before the
 * activity launches.
 */
package com.talvizo

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.talvizo.data.auth.SessionManager
import com.talvizo.data.remote.AuthUser
import com.talvizo.testing.ApiTestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.TimeUnit

/** The start: what MainActivity sets up before and around the first screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val api = ApiTestServer()

    private val host = object : ExternalResource() {
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<android.content.Context>()
            // SynchronousExecutor runs WorkManager's work on the calling thread, so the jobs are
            // already recorded when the test queries them.
            WorkManagerTestInitHelper.initializeTestWorkManager(
                context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
            )
            SessionManager.init(context)
            SessionManager.saveSession(AuthUser(id = 7, nom = "Kossi", prenom = "Ama", idNeolife = "NL-7"))
        }
    }

    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(api).around(host).around(compose)

    @Test
    fun startSchedulesNotificationsTracksTheOpeningAndShowsHome() {
        // Every request gets the same bare success body, whatever its path.
        api.dispatch { ApiTestServer.json("""{"success":true}""") }
        compose.waitUntil(5_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("Ama", substring = true)).fetchSemanticsNodes().isNotEmpty() }

        val work = WorkManager.getInstance(compose.activity)
        // Exactly one WorkInfo per unique name shows that each job was scheduled once and not
        // duplicated.
        assertEquals(1, work.getWorkInfosForUniqueWork("talvizo_notifications").get().size)
        assertEquals(1, work.getWorkInfosForUniqueWork("talvizo_notifications_immediate").get().size)

        // Collects up to 20 recorded requests, waiting at most two seconds for each. The sequence
        // ends at the first timeout, and first() below throws if no /track.php request arrived.
        val paths = generateSequence { api.server.takeRequest(2, TimeUnit.SECONDS) }.take(20).toList()
        val track = paths.first { it.path!!.startsWith("/track.php") }.body.readUtf8()
        assertTrue(track, track.contains("app_open") && track.contains("NL-7"))
    }

    @Test
    fun anUncaughtCrashIsAppendedToTheCrashLogThenHandedOn() {
        val handed = mutableListOf<Throwable>()
        // Set before CrashLog.install so that install wraps it. Calling the default handler
        // directly then runs the crash path on the test thread without ending it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handed += e }
        CrashLog.install(compose.activity)
        val crash = IllegalStateException("boom")
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)

        val log = File(compose.activity.getExternalFilesDir(null), "crash_log.txt").readText()
        assertTrue(log, log.contains("IllegalStateException: boom"))
        assertEquals(listOf<Throwable>(crash), handed)
    }
}
