/*
 * Runs AdminRepository against the local test server and checks, for each call, the PHP path, the
 * admin token in the X-Admin-Token header, and the payload. publishVersion and uploadSlide are
 * expected to return null on success and the server's error text otherwise. The read calls return
 * decoded data, or null on an HTTP error.
 */
package com.talvizo.data

import com.talvizo.data.content.AdminRepository
import com.talvizo.testing.ApiTestServer
import com.talvizo.testing.ApiTestServer.Companion.json
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdminRepositoryTest {
    @get:Rule val api = ApiTestServer()
    private val repo = AdminRepository()

    @Test fun publishVersionSendsTokenAndVersion() = runBlocking<Unit> {
        api.server.enqueue(json("""{"success":true}"""))
        assertNull(repo.publishVersion("tok-1", 8, "2.0", 6, "http://h/app.apk"))
        val req = api.server.takeRequest()
        assertEquals("POST /admin_add_version.php", "${req.method} ${req.path}")
        assertEquals("tok-1", req.getHeader("X-Admin-Token"))
        val body = req.json()
        // JSONObject.get returns an Integer for JSON numbers, so the version codes must be sent as
        // numbers, not strings, for this list to match.
        assertEquals(listOf(8, "2.0", 6, "http://h/app.apk"), listOf("version_code", "version_name", "min_version_code", "apk_url").map { body.get(it) })

        api.server.enqueue(json("""{"success":false,"error":"Version déjà publiée"}"""))
        assertEquals("Version déjà publiée", repo.publishVersion("tok-1", 8, "2.0", 6, "u"))
    }

    @Test fun uploadSendsTheFormPartsAndReportsProgress() = runBlocking<Unit> {
        api.server.enqueue(json("""{"success":true}"""))
        var lastPercent = 0
        // A 4096-byte part named fichier with the filename s.png; the test later reads the
        // filename and the title back from the raw multipart text.
        val file = MultipartBody.Part.createFormData("fichier", "s.png", ByteArray(4096).toRequestBody())
        assertNull(repo.uploadSlide("tok-1", "Promo", 2, file, object : AdminRepository.UploadProgressListener {
            override fun onProgress(percent: Int) { lastPercent = percent }
        }))
        val req = api.server.takeRequest()
        assertEquals("/admin_upload_slide.php", req.path)
        assertEquals("tok-1", req.getHeader("X-Admin-Token"))
        val body = req.body.readUtf8()
        assertTrue(body.contains("name=\"titre\"") && body.contains("Promo") && body.contains("filename=\"s.png\""))
        // lastPercent starts at 0, so 100 proves the listener was called through to the end of the
        // upload.
        assertEquals(100, lastPercent)
    }

    @Test fun usersAndTheirEventsAreReadWithTheToken() = runBlocking<Unit> {
        api.server.enqueue(json("""{"success":true,"users":[{"user_id":"069-1234567","name":"Jane Doe","events":12}]}"""))
        assertEquals("Jane Doe", repo.getUsers("tok-2")!!.single().name)
        var req = api.server.takeRequest()
        assertEquals("/admin_users.php", req.path)
        assertEquals("tok-2", req.getHeader("X-Admin-Token"))

        api.server.enqueue(json("""{"success":true,"events":[{"event":"open_commande","cree_le":"2024-03-05 10:00:00"}]}"""))
        assertEquals("open_commande", repo.getUserEvents("tok-2", "069-1234567")!!.events!!.single().event)
        req = api.server.takeRequest()
        // The user id goes into the user_id query parameter exactly as given.
        assertEquals("/admin_user_events.php?user_id=069-1234567", req.path)
        assertEquals("tok-2", req.getHeader("X-Admin-Token"))

        // A 401 with no body must make getUsers return null rather than throw.
        api.server.enqueue(MockResponse().setResponseCode(401))
        assertNull(repo.getUsers("faux"))
    }
}
