package com.talvizo.data.content

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Cache local (SharedPreferences + Gson) des derniers contenus reçus.
 */
object ContentCache {

    private const val PREFS = "talvizo_content_cache"
    private val gson = Gson()

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private inline fun <reified T> putJson(context: Context, key: String, value: T) {
        // apply() commits to memory at once but writes to disk asynchronously.
        prefs(context).edit().putString(key, gson.toJson(value)).apply()
    }

    private inline fun <reified T> getJson(context: Context, key: String): T? {
        val raw = prefs(context).getString(key, null) ?: return null
        return try {
            // Because T is reified, the TypeToken captures the full generic type, such as
            // List<Slide>, so Gson builds typed elements.
            val type = object : TypeToken<T>() {}.type
            gson.fromJson<T>(raw, type)
        } catch (e: Exception) { null }
    }

    fun saveSlides(context: Context, slides: List<Slide>)
        = putJson(context, "slides", slides)

    fun getSlides(context: Context): List<Slide>
        = getJson<List<Slide>>(context, "slides") ?: emptyList()

    fun saveAnnouncements(context: Context, announcements: List<Announcement>)
        = putJson(context, "announcements", announcements)

    fun getAnnouncements(context: Context): List<Announcement> {
        val raw = getJson<List<Announcement>>(context, "announcements") ?: return emptyList()
        // Les URIs "content://" ne sont valables que sur l'appareil d'origine :
        // relues depuis le cache, elles ne pointent plus vers une image valide.
        // On les remplace par une URL vide.
        return raw.map {
            if (it.imageUrl.startsWith("content://")) it.copy(imageUrl = "") else it
        }
    }

    fun saveLivres(context: Context, livres: List<Livre>)
        = putJson(context, "livres", livres)

    fun getLivres(context: Context): List<Livre>
        = getJson<List<Livre>>(context, "livres") ?: emptyList()

    /**
     * The key is docs_ plus type, so type "pdf" is stored under docs_pdf, apart from other types.
     */
    fun saveDocuments(context: Context, type: String, docs: List<Document>)
        = putJson(context, "docs_$type", docs)

    fun getDocuments(context: Context, type: String): List<Document>
        = getJson<List<Document>>(context, "docs_$type") ?: emptyList()
}
