package com.talvizo.data.auth

import android.content.Context
import android.content.SharedPreferences

/** The admin token from admin_login.php, kept in SharedPreferences across restarts. */
object AdminSession {

    private const val PREFS = "talvizo_admin"
    private const val KEY_TOKEN = "token"
    private var prefs: SharedPreferences? = null

    @Volatile
    var token: String? = null
        private set

    fun init(context: Context) {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs = p
        token = p.getString(KEY_TOKEN, null)
    }

    fun save(token: String) {
        this.token = token
        prefs?.edit()?.putString(KEY_TOKEN, token)?.apply()
    }

    fun clear() {
        token = null
        prefs?.edit()?.remove(KEY_TOKEN)?.apply()
    }
}
