/*
 * Notification record from JSON; every field has a default, so absent keys yield 0 or empty
 * strings.
 */
package com.talvizo.data.content

import com.google.gson.annotations.SerializedName

data class AppNotification(
    @SerializedName("id")      val id: Int = 0,
    @SerializedName("titre")   val titre: String = "",
    @SerializedName("message") val message: String = "",
    @SerializedName("cree_le") val creeLe: String = ""
)
