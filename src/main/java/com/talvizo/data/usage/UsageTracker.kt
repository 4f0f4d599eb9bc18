package com.talvizo.data.usage

import com.talvizo.data.auth.SessionManager
import com.talvizo.data.remote.ApiClient
import com.talvizo.data.remote.TrackRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Suivi des statistiques d'utilisation. Chaque appel envoie un événement
 * au serveur, associé à l'ID de l'utilisateur connecté (SessionManager).
 *
 * L'envoi est "fire-and-forget" (coroutine non attendue) : sans utilisateur
 * connecté rien n'est envoyé, et une erreur lors de l'envoi est ignorée
 * silencieusement.
 */
object UsageTracker {

    /**
     * This scope is never cancelled, so a send outlives the screen that triggered it.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    fun track(event: String, detail: String? = null) {
        // Read before launching, so without a user no coroutine starts, and the ID sent is the one
        // at call time.
        val idNeolife = SessionManager.user?.idNeolife ?: return
        scope.launch {
            try {
                ApiClient.service.trackEvent(
                    TrackRequest(idNeolife, event, detail),
                )
            } catch (e: Exception) {
                // Silencieux : le suivi ne doit jamais bloquer l'utilisateur.
            }
        }
    }
}
