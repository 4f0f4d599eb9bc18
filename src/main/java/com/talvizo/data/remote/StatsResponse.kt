package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

/**
 * The user's own counters; a missing counter stays null and is shown as "—".
 */
data class StatsResponse(
    @SerializedName("success")      val success: Boolean,
    @SerializedName("commandes")    val commandes: Int? = null,
    @SerializedName("inscriptions") val inscriptions: Int? = null,
    @SerializedName("error")        val error: String? = null
)
