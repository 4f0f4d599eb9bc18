/*
 * Login reply mapped by Gson: a success flag, plus token and error, which stay null when absent.
 */
package com.talvizo.data.content

import com.google.gson.annotations.SerializedName

data class AdminLoginResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("token")   val token: String? = null,
    @SerializedName("error")   val error: String? = null
)
