package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

data class RegisterRequest(
    @SerializedName("nom")          val nom: String,
    @SerializedName("prenom")       val prenom: String,
    @SerializedName("email")        val email: String,
    @SerializedName("id_neolife")   val idNeolife: String,
    @SerializedName("mot_de_passe") val motDePasse: String
)
