/*
 * Checks ContentRepository's fallbacks and the query that NotificationsRepository builds. Slides,
 * announcements and documents are expected to come from the server when it answers. Otherwise they
 * come from the last good answer, or, for announcements, from built-in defaults when nothing has
 * been received yet.
 */
package com.talvizo.data

import androidx.test.core.app.ApplicationProvider
import com.talvizo.data.content.ContentRepository
import com.talvizo.data.notifications.NotificationsRepository
import com.talvizo.testing.ApiTestServer
import com.talvizo.testing.ApiTestServer.Companion.json
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentRepositoryTest {
    @get:Rule val api = ApiTestServer()
    private val repo = ContentRepository(ApplicationProvider.getApplicationContext())

    /**
     * Order matters here. A non-empty list is returned and kept. An empty successful list is
     * returned but does not replace it. After that, both a 500 and success false yield the kept
     * Promo slide again.
     */
    @Test fun slidesFallBackToTheLastNonEmptyCache() = runBlocking<Unit> {
        api.server.enqueue(json("""{"success":true,"slides":[{"id":1,"titre":"Promo","url":"http://h/s.png","ordre":1}]}"""))
        assertEquals(listOf("Promo"), repo.fetchSlides().map { it.titre })
        assertEquals("/slides.php", api.server.takeRequest().path)
        api.server.enqueue(json("""{"success":true,"slides":[]}"""))
        assertEquals(emptyList<Any>(), repo.fetchSlides())
        api.server.enqueue(MockResponse().setResponseCode(500))
        assertEquals(listOf("Promo"), repo.fetchSlides().map { it.titre })
        api.server.enqueue(json("""{"success":false,"error":"x"}"""))
        assertEquals(listOf("Promo"), repo.fetchSlides().map { it.titre })
    }

    @Test fun announcementsGetDefaultsThenCache() = runBlocking<Unit> {
        api.server.enqueue(MockResponse().setResponseCode(500))
        // Nothing has been received yet, so the 500 yields the built-in default announcements.
        assertEquals(ContentRepository.defaultAnnouncements, repo.fetchAnnouncements())
        api.server.enqueue(json("""{"success":true,"announcements":[{"id":4,"titre":"Nouveau","button_text":" ","button_action":"catalogue"}]}"""))
        val fresh = repo.fetchAnnouncements().single()
        // A blank button_text is replaced by this default label.
        assertEquals("En savoir plus", fresh.buttonText)
        api.server.enqueue(json("""{"success":true}"""))
        // A success without an announcements field yields the previous list again.
        assertEquals(listOf(fresh), repo.fetchAnnouncements())
    }

    @Test fun documentsAreAskedByTypeAndPickedByCountry() = runBlocking<Unit> {
        api.server.enqueue(json("""{"success":true,"documents":[
            {"id":1,"type":"prix","pays":"Ghana","url":"http://h/gh.pdf"},
            {"id":2,"type":"prix","pays":"Togo","url":"http://h/tg.pdf"}]}"""))
        // All documents of the requested type come back, and the one whose pays matches is picked:
        // here id 2, for Togo.
        assertEquals(2, repo.fetchDocument("prix", "Togo")?.id)
        assertEquals("/documents.php?type=prix", api.server.takeRequest().path)
        api.server.enqueue(MockResponse().setResponseCode(404))
        // The 404 still yields Ghana's URL from the earlier answer, so the last document list
        // serves as the fallback.
        assertEquals("http://h/gh.pdf", repo.fetchDocument("prix", "Ghana")?.url)
    }

    @Test fun notificationsSinceLastSeen() = runBlocking<Unit> {
        val notifications = NotificationsRepository()
        api.server.enqueue(json("""{"success":true,"notifications":[{"id":8,"titre":"Info","message":"Bonjour"}]}"""))
        // fetchNew sends its two arguments as the since and since_date query parameters.
        assertEquals(listOf(8), notifications.fetchNew(7, 1700000000L).map { it.id })
        assertEquals("/notifications.php?since=7&since_date=1700000000", api.server.takeRequest().path)
        api.server.enqueue(json("""{"success":true}"""))
        assertEquals(emptyList<Any>(), notifications.fetchNew(8, 0L))
        api.server.enqueue(json("""{"success":false,"notifications":[{"id":9}]}"""))
        // success false gives an empty list even when notifications are present.
        assertEquals(emptyList<Any>(), notifications.fetchNew(8, 0L))
    }
}
