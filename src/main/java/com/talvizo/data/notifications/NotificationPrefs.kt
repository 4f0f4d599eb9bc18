package com.talvizo.data.notifications

import android.content.Context
import android.content.SharedPreferences

/** Stockage de l'id de la dernière notification lue et du timestamp d'installation. */
object NotificationPrefs {

    private const val PREFS = "talvizo_notifications"
    private const val KEY_LAST_ID = "last_id"
    private const val KEY_INSTALL_TS = "install_ts"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * 0 until something is seen, so the first fetch starts from id 0.
     */
    fun lastSeenId(context: Context): Int =
        prefs(context).getInt(KEY_LAST_ID, 0)

    fun setLastSeenId(context: Context, id: Int) {
        prefs(context).edit().putInt(KEY_LAST_ID, id).apply()
    }

    /** Enregistre le timestamp Unix de l'installation s'il n'existe pas encore. */
    fun ensureInstallTimestamp(context: Context) {
        val p = prefs(context)
        // 0 means unset, and once written the value is never replaced.
        if (p.getLong(KEY_INSTALL_TS, 0) == 0L) {
            // Stored in seconds, not milliseconds. For example, 12 345 000 ms is stored as 12 345.
            p.edit().putLong(KEY_INSTALL_TS, System.currentTimeMillis() / 1000).apply()
        }
    }

    fun installTimestamp(context: Context): Long =
        prefs(context).getLong(KEY_INSTALL_TS, 0)
}
