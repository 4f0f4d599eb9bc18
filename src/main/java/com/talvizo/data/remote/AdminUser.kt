package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

/**
 * All fields default, so absent keys give empty strings and zero counts. userId is the
 * NeoLife id that usage events are recorded under.
 */
data class AdminUser(
    @SerializedName("user_id")   val userId: String = "",
    @SerializedName("name")      val name: String = "",
    @SerializedName("email")     val email: String = "",
    @SerializedName("events")    val events: Int = 0,
    @SerializedName("downloads") val downloads: Int = 0,
    @SerializedName("last_seen") val lastSeen: String = ""
)
