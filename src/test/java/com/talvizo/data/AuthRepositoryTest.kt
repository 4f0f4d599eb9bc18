/*
 * Checks AuthRepository's login, registration and three-step password reset against the local
 * server: method and path, the X-Api-Key header, JSON field names, which fields are trimmed, and
 * how failures become the error text. ApiConfig is a shared mutable object. Each test that changes
 * apiKey or baseUrl saves it first and restores it in finally, so later tests see the configured
 * values.
 */
package com.talvizo.data

import com.talvizo.data.remote.ApiConfig
import com.talvizo.data.repository.AuthRepository
import com.talvizo.testing.ApiTestServer
import com.talvizo.testing.ApiTestServer.Companion.json
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Parses the recorded body as JSON. readUtf8 drains the body buffer, so this can be called only
 * once per request; a second call parses an empty string and throws.
 */
internal fun RecordedRequest.json() = JSONObject(body.readUtf8())

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    @get:Rule val api = ApiTestServer()
    private val repo = AuthRepository()

    @Test fun loginSendsCredentialsWithApiKeyAndReadsUser() = runBlocking<Unit> {
        val key = ApiConfig.apiKey
        ApiConfig.apiKey = "cle-test"
        try {
            api.server.enqueue(json("""{"success":true,"user":{"id_neolife":"069-1234567"}}"""))
            // Spaces around the password are kept as typed, and the body check below expects them
            // unchanged.
            val r = repo.login("jane@x.tg", " secret ")
            val req = api.server.takeRequest()
            assertEquals("POST /login.php", "${req.method} ${req.path}")
            assertEquals("cle-test", req.getHeader("X-Api-Key"))
            val body = req.json()
            assertEquals("jane@x.tg", body.getString("email"))
            assertEquals(" secret ", body.getString("mot_de_passe"))
            assertTrue(r.success)
            assertEquals("069-1234567", r.user?.idNeolife)
            // A blank key leaves the header off.
            ApiConfig.apiKey = ""
            api.server.enqueue(json("""{"success":true}"""))
            repo.login("a@b.c", "x")
            assertNull(api.server.takeRequest().getHeader("X-Api-Key"))
        } finally {
            ApiConfig.apiKey = key
        }
    }

    // A non-blank error from the server wins. Otherwise the message depends on the status code,
    // and a dropped connection gets a connectivity message.
    @Test fun httpErrorsGiveTheServersTextElseTheStatusMessage() = runBlocking<Unit> {
        api.server.enqueue(json("""{"success":false,"error":"Mot de passe incorrect"}""", 401))
        val r = repo.login("jane@x.tg", "faux")
        assertFalse(r.success)
        assertEquals("Mot de passe incorrect", r.error)
        // Without a server text, the status gives the message.
        api.server.enqueue(MockResponse().setResponseCode(401))
        assertEquals("Accès refusé : clé d'API ou identifiants invalides.", repo.login("a", "b").error)
        // An error made only of spaces counts as none, so the message for status 409 is used.
        api.server.enqueue(json("""{"success":false,"error":"  "}""", 409))
        assertEquals("Un compte existe déjà avec ces informations.", repo.register("N", "P", "e@x.tg", "069-1234567", "secret").error)
        // The HTML body is not shown; the 500 message, which includes the code, is returned
        // instead.
        api.server.enqueue(MockResponse().setResponseCode(500).setBody("<html>oops</html>"))
        assertEquals("Erreur serveur (500). Réessayez plus tard.", repo.requestPasswordReset("e@x.tg").error)
        // The server closes the socket before answering, so the call fails without any HTTP
        // status.
        api.server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        assertEquals("Impossible de joindre le serveur. Vérifiez votre connexion internet.", repo.login("a", "b").error)
    }

    @Test fun registerSendsEveryField() = runBlocking<Unit> {
        api.server.enqueue(json("""{"success":true,"user":{"id":3}}"""))
        val r = repo.register(nom = "Kodjo", prenom = "Ama", email = "ama@x.tg", idNeolife = "069-7654321", password = "motdepasse")
        val req = api.server.takeRequest()
        assertEquals("POST /register.php", "${req.method} ${req.path}")
        val body = req.json()
        assertEquals(listOf("Kodjo", "Ama", "ama@x.tg", "069-7654321", "motdepasse"),
            listOf("nom", "prenom", "email", "id_neolife", "mot_de_passe").map { body.getString(it) })
        assertEquals(3, r.user?.id)
    }

    @Test fun passwordResetStepsSendTrimmedEmailAndCode() = runBlocking<Unit> {
        api.server.enqueue(json("""{"success":true}"""))
        // The email, passed with surrounding spaces, must arrive trimmed.
        assertTrue(repo.requestPasswordReset(" ama@x.tg ").success)
        var req = api.server.takeRequest()
        assertEquals("/request_password_reset.php", req.path)
        assertEquals("ama@x.tg", req.json().getString("email"))

        api.server.enqueue(json("""{"success":false,"error":"Code invalide ou expiré"}"""))
        assertEquals("Code invalide ou expiré", repo.verifyResetCode("ama@x.tg", " 123456 ").error)
        req = api.server.takeRequest()
        assertEquals("/verify_reset_code.php", req.path)
        assertEquals("123456", req.json().getString("code"))

        api.server.enqueue(json("""{"success":true}"""))
        // Email and code are trimmed at both ends, while the new password keeps its spaces.
        assertTrue(repo.resetPassword(" ama@x.tg", "123456 ", " nouveau ").success)
        req = api.server.takeRequest()
        assertEquals("/reset_password.php", req.path)
        val body = req.json()
        assertEquals(listOf("ama@x.tg", "123456", " nouveau "), listOf("email", "code", "mot_de_passe").map { body.getString(it) })
    }

    // With a blank base URL, each call must return the configuration message without reaching the
    // server; requestCount staying at 0 proves that no request was sent.
    @Test fun unconfiguredApiAnswersWithoutCalling() = runBlocking<Unit> {
        val url = ApiConfig.baseUrl
        ApiConfig.baseUrl = ""
        try {
            val msg = "API non configurée (secrets.properties)"
            assertEquals(msg, repo.login("a", "b").error)
            assertEquals(msg, repo.requestPasswordReset("e").error)
            assertEquals(msg, repo.resetPassword("e", "c", "p").error)
            assertEquals(0, api.server.requestCount)
        } finally {
            ApiConfig.baseUrl = url
        }
    }
}
