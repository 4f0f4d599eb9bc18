package com.talvizo.data.content

import java.text.Normalizer

/**
 * Clés stables pour identifier un document par (type, pays).
 * Unicité pour prix : type + pays (un seul PDF valide par combinaison).
 */
object DocumentKeys {

    private const val PRICE_TYPE = "prix"
    private const val PRICE_PREFIX = "price_list"

    /** Identifiant de fichier cache stable par (type, pays) */
    fun stableId(type: String, pays: String?): String {
        // For example, ("prix", "Côte d'Ivoire") gives "price_list_cote_d_ivoire". Other types
        // share one name per type regardless of pays.
        if (type == PRICE_TYPE && !pays.isNullOrBlank()) {
            return "${PRICE_PREFIX}_${pays.slug()}"
        }
        return type.slug()
    }

    fun pick(documents: List<Document>, type: String, pays: String?): Document? =
        if (type == PRICE_TYPE) {
            documents.find { it.type == type && it.pays == pays }
        } else {
            // Non-price types match only a null or blank pays.
            documents.find { it.type == type && it.pays.isNullOrBlank() }
        }

    /**
     * Accents are stripped before replacement, so "Été" gives "ete".
     */
    private fun String.slug(): String =
        Normalizer.normalize(lowercase(), Normalizer.Form.NFD)
            .replace(Regex("\\p{Mn}+"), "")
            .replace(Regex("[^a-z0-9]+"), "_")
            .trim('_')
}
