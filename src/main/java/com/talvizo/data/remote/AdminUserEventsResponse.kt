package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

/**
 * user, events and error are nullable; check success before reading them.
 */
data class AdminUserEventsResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("user")    val user: AdminUser? = null,
    @SerializedName("events")  val events: List<AdminUserEvent>? = null,
    @SerializedName("error")   val error: String? = null
)
