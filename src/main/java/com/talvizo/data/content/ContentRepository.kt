/*
 * Loads slides, announcements and typed documents from the remote service and falls back to
 * ContentCache when a call throws or reports no success. Any exception is caught, so callers get a
 * list, possibly stale or empty, and never a network error. Only successful non-empty results are
 * written to the cache. An empty success therefore returns empty data but keeps the older cached
 * copy. Announcements also fall back to a built-in default list when both server and cache give
 * nothing. Documents are cached per type string, and single-document lookups pass the fetched list
 * to DocumentKeys.pick.
 */
package com.talvizo.data.content

import android.content.Context
import com.talvizo.data.remote.ApiClient

class ContentRepository(private val context: Context) {

    suspend fun fetchSlides(): List<Slide> {
        return try {
            val response = ApiClient.service.getSlides()
            if (response.success) {
                val slides = response.slides ?: emptyList()
                // An empty successful response is returned as is but never saved, so earlier
                // cached slides survive for the next failure.
                if (slides.isNotEmpty()) {
                    ContentCache.saveSlides(context, slides)
                }
                slides
            } else {
                // A response with success false is treated like a failure and yields cached
                // slides, which may be an empty list.
                ContentCache.getSlides(context)
            }
        } catch (e: Exception) {
            ContentCache.getSlides(context)
        }
    }

    suspend fun fetchAnnouncements(): List<Announcement> {
        return try {
            val response = ApiClient.service.getAnnouncements()
            if (response.success && response.announcements != null) {
                // Blank button labels get a fixed default text before caching, so the cached copy
                // and the returned list carry the same label.
                val list = response.announcements.map { item ->
                    item.copy(buttonText = item.buttonText.ifBlank { "En savoir plus" })
                }
                if (list.isNotEmpty()) {
                    ContentCache.saveAnnouncements(context, list)
                    list
                } else {
                    // Unlike slides, an empty successful list does not reach the caller; cached
                    // items or the defaults are returned instead.
                    val cached = ContentCache.getAnnouncements(context)
                    if (cached.isNotEmpty()) cached else defaultAnnouncements
                }
            } else {
                val cached = ContentCache.getAnnouncements(context)
                if (cached.isNotEmpty()) cached else defaultAnnouncements
            }
        } catch (e: Exception) {
            val cached = ContentCache.getAnnouncements(context)
            if (cached.isNotEmpty()) cached else defaultAnnouncements
        }
    }
    /**
     * Returns every document of type "prix" with no selection step.
     */
    suspend fun fetchPriceLists(): List<Document> = fetchDocuments("prix")

    /**
     * Passes a null pays, leaving the choice among fetched documents to DocumentKeys.pick.
     */
    suspend fun fetchDocument(type: String): Document? =
        DocumentKeys.pick(fetchDocuments(type), type, null)

    suspend fun fetchDocument(type: String, pays: String?): Document? =
        DocumentKeys.pick(fetchDocuments(type), type, pays)

    /**
     * The type serves as both the request argument and the cache key, so "prix" results never
     * overwrite another type's cached list.
     */
    private suspend fun fetchDocuments(type: String): List<Document> {
        return try {
            val response = ApiClient.service.getDocuments(type)
            if (response.success) {
                val documents = response.documents ?: emptyList()
                if (documents.isNotEmpty()) {
                    ContentCache.saveDocuments(context, type, documents)
                }
                documents
            } else {
                ContentCache.getDocuments(context, type)
            }
        } catch (e: Exception) {
            ContentCache.getDocuments(context, type)
        }
    }
    companion object {
        // Shown when neither the server nor the cache provides announcements
        val defaultAnnouncements = listOf(
            Announcement(
                id = 1,
                titre = "Gammes & Produits NeoLife 2026",
                description = "Consultez le catalogue officiel et découvrez les nouveautés.",
                buttonText = "Catalogue",
                buttonAction = "catalogue"
            ),
            Announcement(
                id = 2,
                titre = "Académie NeoLife Digital",
                description = "Développez vos compétences et gérez votre activité facilement.",
                buttonText = "Découvrir",
                buttonAction = "https://learning-portal.example"
            )
        )
    }
}
