package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

/**
 * One tracked event; detail is null when none was sent.
 */
data class AdminUserEvent(
    @SerializedName("event")   val event: String = "",
    @SerializedName("detail")  val detail: String? = null,
    @SerializedName("cree_le") val creeLe: String = ""
)
