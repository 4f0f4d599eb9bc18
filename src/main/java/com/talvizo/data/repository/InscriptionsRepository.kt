/*
 * Sends an inscription draft to the server and lists past inscriptions, both tied to the signed-in
 * user's idNeolife from SessionManager. submitInscription lets exceptions propagate to its caller.
 * fetchInscriptions catches them and records the message in lastError, a field that no method ever
 * clears.
 */
package com.talvizo.data.repository

import com.talvizo.data.auth.SessionManager
import com.talvizo.data.inscription.InscriptionDraft
import com.talvizo.data.remote.ApiClient
import com.talvizo.data.remote.ApiConfig
import com.talvizo.data.remote.CreateInscriptionResponse
import com.talvizo.data.remote.InscriptionRequest
import com.talvizo.data.remote.InscriptionSummary

class InscriptionsRepository {

    /** Dernier message d’erreur. */
    var lastError: String? = null

    suspend fun submitInscription(draft: InscriptionDraft): CreateInscriptionResponse {
        if (!ApiConfig.isConfigured()) {
            return CreateInscriptionResponse(
                success = false,
                error = "API non configurée (secrets.properties)"
            )
        }

        // Whatever id the draft produced is replaced by the session user's id, which is null when
        // nobody is signed in.
        val body = InscriptionRequest.fromDraft(draft).copy(
            id_neolife = SessionManager.user?.idNeolife
        )
        return ApiClient.service.submitInscription(body)
    }

    /** Renvoie null en cas d’échec ; le message est alors dans [lastError]. */
    suspend fun fetchInscriptions(limit: Int): List<InscriptionSummary>? {
        // An unconfigured API yields an empty list, not null, so lastError stays unchanged and the
        // caller sees no failure.
        if (!ApiConfig.isConfigured()) return emptyList()
        return try {
            val response = ApiClient.service.getInscriptions(
                idNeolife = SessionManager.user?.idNeolife.orEmpty(),
                limit = limit
            )
            // A successful reply with no inscriptions list becomes an empty list.
            if (response.success) response.inscriptions.orEmpty() else {
                lastError = response.error
                null
            }
        } catch (e: Exception) {
            // e.message can itself be null, so lastError may be null even after a failure.
            lastError = e.message
            null
        }
    }
}
