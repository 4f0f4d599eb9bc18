/*
 * Exercises usage tracking and the update check against the MockWebServer set up by ApiTestServer.
 * The first test shows that tracking with no session sends nothing, and that with a session the
 * event is posted with the user's id. The second parses an update answer, then runs it through
 * AppUpdatePolicy for several installed version codes.
 */
package com.talvizo.data

import androidx.test.core.app.ApplicationProvider
import com.talvizo.data.auth.SessionManager
import com.talvizo.data.remote.AuthUser
import com.talvizo.data.remote.UpdateInfo
import com.talvizo.data.update.AppUpdatePolicy
import com.talvizo.data.update.UpdateChecker
import com.talvizo.data.usage.UsageTracker
import com.talvizo.testing.ApiTestServer
import com.talvizo.testing.ApiTestServer.Companion.json
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UsageAndUpdateTest {
    @get:Rule val api = ApiTestServer()

    @Test fun trackSendsTheEventForTheSignedInUserOnly() {
        SessionManager.init(ApplicationProvider.getApplicationContext())
        SessionManager.clear()
        UsageTracker.track("app_open")
        // Getting null after half a second of waiting is the proof that no request left while
        // signed out.
        assertNull(api.server.takeRequest(500, TimeUnit.MILLISECONDS))

        SessionManager.saveSession(AuthUser(id = 1, idNeolife = "069-1234567"))
        api.server.enqueue(json("""{"success":true}"""))
        UsageTracker.track("update_clicked", "v1.2")
        val req = api.server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("POST /track.php", "${req.method} ${req.path}")
        val body = req.json()
        assertEquals(listOf("069-1234567", "update_clicked", "v1.2"), listOf("id_neolife", "event", "detail").map { body.getString(it) })
        SessionManager.clear()
    }

    @Test fun updateCheckOffersForcedOrOptionalUpdates() = runBlocking<Unit> {
        api.server.enqueue(json("""{"success":true,"update":{"version_code":8,"version_name":"2.0","min_version_code":6,"apk_url":"http://h/app.apk"}}"""))
        val info = UpdateChecker.fetch()!!
        assertEquals("/check_update.php", api.server.takeRequest().path)
        assertEquals(UpdateInfo(8, "2.0", 6, "http://h/app.apk"), info)
        // With min_version_code 6 and version_code 8, installed code 5 is below the minimum and
        // gets a forced update, 6 gets an optional one and 8 gets none. A version code of 0 on
        // both sides also yields none.
        assertTrue(AppUpdatePolicy.evaluate(info, 5)!!.forced)
        assertFalse(AppUpdatePolicy.evaluate(info, 6)!!.forced)
        assertNull(AppUpdatePolicy.evaluate(info, 8))
        assertNull(AppUpdatePolicy.evaluate(info.copy(versionCode = 0), 0))

        // success false makes fetch return null even though an update object is present.
        api.server.enqueue(json("""{"success":false,"update":{"version_code":9}}"""))
        assertNull(UpdateChecker.fetch())
    }
}
