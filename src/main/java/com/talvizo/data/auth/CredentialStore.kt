package com.talvizo.data.auth

import android.content.Context
import android.content.SharedPreferences

/** Remembered login (remember-me): email and password, kept in SharedPreferences. */
object CredentialStore {

    private const val PREFS = "talvizo_credentials"
    private const val KEY_EMAIL = "email"
    private const val KEY_PASSWORD = "password"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** (email, password), or null when nothing is remembered. */
    fun load(context: Context): Pair<String, String>? {
        val p = prefs(context)
        val email = p.getString(KEY_EMAIL, null) ?: return null
        val password = p.getString(KEY_PASSWORD, null) ?: return null
        return email to password
    }

    fun save(context: Context, email: String, password: String) {
        prefs(context).edit().putString(KEY_EMAIL, email).putString(KEY_PASSWORD, password).apply()
    }

    fun clear(context: Context) {
        prefs(context).edit().clear().apply()
    }
}
