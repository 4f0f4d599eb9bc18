package com.talvizo.data.order

import android.util.Log

/**
 * Journalisation structurée du parcours « confirmer la commande → PDF enregistré/partagé ».
 *
 * L'activation est gérée à un seul endroit plutôt que dispersée dans le code.
 */
object OrderTrace {

    /** Mettre à `true` pour tracer le parcours pendant une investigation terrain. */
    private val enabled: Boolean
        get() = false

    /**
     * The lambda runs only when enabled, so a disabled trace builds no strings.
     */
    fun step(stage: String, detail: () -> String = { "" }) {
        if (!enabled) return
        val text = detail()
        if (text.isBlank()) {
            Log.i(TAG, "[$stage] OK")
        } else {
            Log.i(TAG, "[$stage] OK — $text")
        }
    }

    /**
     * Failures are always logged: at warning level without the stack trace when disabled,
     * otherwise as errors.
     */
    fun fail(stage: String, error: Throwable? = null, detail: () -> String = { "" }) {
        val suffix = detail().let { if (it.isBlank()) "" else " — $it" }
        val message = "[$stage] ÉCHEC$suffix"
        if (!enabled) {
            Log.w(TAG, message)
            return
        }
        if (error != null) Log.e(TAG, message, error) else Log.e(TAG, message)
    }

    private const val TAG = "ORDER_FLOW"
}
