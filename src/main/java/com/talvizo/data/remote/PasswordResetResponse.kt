package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Shared by the three password-reset steps; error stays null when omitted.
 */
data class PasswordResetResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("error")   val error: String? = null
)
