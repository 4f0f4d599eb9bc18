package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

/** Résumé d'une inscription */
data class InscriptionSummary(
    @SerializedName("numero")       val numero: String,
    @SerializedName("cree_le")      val creeLe: String,
    @SerializedName("nom")          val nom: String,
    @SerializedName("prenoms")      val prenoms: String,
    @SerializedName("kit")          val kit: String,
    @SerializedName("prix_kit")     val prixKit: Double,
    @SerializedName("pays1")        val pays1: String,
    @SerializedName("deja_inscrit") val dejaInscrit: Int
)
