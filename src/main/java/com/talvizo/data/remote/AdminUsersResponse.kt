package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

/**
 * users and error are nullable, so either may be absent.
 */
data class AdminUsersResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("users")   val users: List<AdminUser>? = null,
    @SerializedName("error")   val error: String? = null
)
