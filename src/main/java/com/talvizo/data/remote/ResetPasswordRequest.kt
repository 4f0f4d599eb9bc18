package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Email and code arrive trimmed; the new password is sent as typed.
 */
data class ResetPasswordRequest(
    @SerializedName("email")        val email: String,
    @SerializedName("code")         val code: String,
    @SerializedName("mot_de_passe") val motDePasse: String
)
