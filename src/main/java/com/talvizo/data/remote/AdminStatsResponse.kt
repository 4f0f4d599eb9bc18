/*
 * Wrapper for the stats reply: a success flag with either stats or error text.
 */
package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

data class AdminStatsResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("stats") val stats: AdminStats? = null,
    @SerializedName("error") val error: String? = null
)
