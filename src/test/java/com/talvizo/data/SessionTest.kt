/*
 * Checks that the signed-in user, the admin token and the remembered email and password come back
 * after each store is initialised again from the same application context, and that clear followed
 * by another init leaves nothing to read. Every store is written first, then reloaded through init
 * before any value is read, so the reads prove persistence rather than in-memory state.
 */
package com.talvizo.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.talvizo.data.auth.AdminSession
import com.talvizo.data.auth.CredentialStore
import com.talvizo.data.auth.SessionManager
import com.talvizo.data.remote.AuthUser
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test fun sessionsAndRememberedLoginSurviveARestart() {
        SessionManager.init(context)
        SessionManager.saveSession(AuthUser(id = 7, nom = "Doe", prenom = "Jane", idNeolife = "069-1234567"))
        AdminSession.init(context)
        AdminSession.save("tok-1")
        // The password keeps its leading and trailing spaces, and the assertion further down
        // expects them back unchanged, so the stored password must not be trimmed.
        CredentialStore.save(context, "jane@x.tg", " secret ")

        SessionManager.init(context)
        AdminSession.init(context)
        assertTrue(SessionManager.isLoggedIn())
        assertEquals("069-1234567", SessionManager.user?.idNeolife)
        assertEquals("Jane Doe", SessionManager.displayName)
        assertEquals("tok-1", AdminSession.token)
        val (email, password) = CredentialStore.load(context)!!
        assertEquals("jane@x.tg" to " secret ", email to password)

        SessionManager.clear()
        AdminSession.clear()
        CredentialStore.clear(context)
        SessionManager.init(context)
        AdminSession.init(context)
        assertFalse(SessionManager.isLoggedIn())
        assertNull(AdminSession.token)
        assertNull(CredentialStore.load(context))
    }
}
