/*
 * Account fields from an auth reply, mapped from snake_case JSON keys; idNeolife matches the
 * id_neolife key that the stats, inscriptions and orders queries send.
 */
package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

data class AuthUser(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("nom") val nom: String = "",
    @SerializedName("prenom") val prenom: String = "",
    @SerializedName("email") val email: String = "",
    @SerializedName("id_neolife") val idNeolife: String = "",
    @SerializedName("is_admin") val isAdmin: Boolean = false
)
