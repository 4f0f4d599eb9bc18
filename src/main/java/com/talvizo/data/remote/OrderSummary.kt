/*
 * Holds one order row from a list response, with Gson mapping each snake_case JSON key onto a
 * camelCase property and reading total_montant as a Double.
 */
package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

data class OrderSummary(
    @SerializedName("numero")    val numero: String,
    @SerializedName("date_commande") val dateCommande: String,
    @SerializedName("nom")       val nom: String,
    @SerializedName("mode_paiement") val modePaiement: String,
    @SerializedName("id_neolife")  val idNeolife: String,
    @SerializedName("pays")      val pays: String,
    @SerializedName("total_montant") val totalMontant: Double,
    @SerializedName("statut")    val statut: String
)
