/*
 * Gson-mapped response carrying a success flag, an optional list of inscription summaries and an
 * optional error.
 */
package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Both payload fields are nullable, so callers must handle either one being absent.
 */
data class InscriptionsListResponse(
    @SerializedName("success")      val success: Boolean,
    @SerializedName("inscriptions") val inscriptions: List<InscriptionSummary>? = null,
    @SerializedName("error")        val error: String? = null
)
