/*
 * Reply of the login and register calls: a success flag with an optional user and error text.
 */
package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("user") val user: AuthUser? = null,
    @SerializedName("error") val error: String? = null
)
