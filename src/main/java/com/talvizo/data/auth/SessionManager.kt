package com.talvizo.data.auth

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.talvizo.data.remote.AuthUser

/**
 * The signed-in user, kept in SharedPreferences so the session survives a restart.
 * init must run before the first read (MainActivity.onCreate).
 */
object SessionManager {

    private const val PREFS = "talvizo_session"
    private const val KEY_USER = "user"
    private val gson = Gson()
    private var prefs: SharedPreferences? = null

    @Volatile
    var user: AuthUser? = null
        private set

    /** "Prénom Nom", or "" without a session. */
    val displayName: String
        get() = user?.let { "${it.prenom} ${it.nom}".trim() } ?: ""

    fun init(context: Context) {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs = p
        // Unreadable stored JSON counts as no session.
        user = p.getString(KEY_USER, null)?.let {
            try { gson.fromJson(it, AuthUser::class.java) } catch (e: Exception) { null }
        }
    }

    fun isLoggedIn(): Boolean = user != null

    fun saveSession(user: AuthUser) {
        this.user = user
        prefs?.edit()?.putString(KEY_USER, gson.toJson(user))?.apply()
    }

    fun clear() {
        user = null
        prefs?.edit()?.remove(KEY_USER)?.apply()
    }
}
