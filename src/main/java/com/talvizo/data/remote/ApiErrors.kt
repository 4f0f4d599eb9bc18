/*
 * Turns a failed network call into a French message for the user. An HttpException first yields a
 * non-blank "error" string from its JSON error body, then a message chosen by status code. An
 * IOException gets a connection message, and any other exception its own message or a fixed
 * fallback.
 */
package com.talvizo.data.remote

import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

object ApiErrors {
    fun readable(e: Exception): String {
        if (e is HttpException) {
            // Essayer d'extraire le message JSON { "error": "..." }
            val serverMsg = try {
                val body = e.response()?.errorBody()?.string()
                val json = JSONObject(body ?: "")
                if (json.optString("error").isNotBlank()) json.getString("error") else null
            } catch (ex: Exception) {
                null
            }
            // Any failure reading or parsing the body, such as a non-JSON page, leaves null here,
            // so the status code decides; 500, for example, falls to else.
            return serverMsg ?: when (e.code()) {
                400  -> "Requête invalide (400). Vérifiez vos informations."
                401  -> "Accès refusé : clé d'API ou identifiants invalides."
                403  -> "Accès interdit."
                404  -> "Service introuvable sur le serveur."
                409  -> "Un compte existe déjà avec ces informations."
                else -> "Erreur serveur (${e.code()}). Réessayez plus tard."
            }
        }
        if (e is IOException) return "Impossible de joindre le serveur. Vérifiez votre connexion internet."
        return e.message ?: "Erreur inconnue"
    }
}
