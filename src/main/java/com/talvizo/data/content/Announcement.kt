/*
 * Announcement record mapped from JSON keys by Gson; every field has a default, so Kotlin provides
 * a no-argument constructor and missing keys keep those defaults.
 */
package com.talvizo.data.content

import com.google.gson.annotations.SerializedName

data class Announcement(
    @SerializedName("id")          val id: Int = 0,
    @SerializedName("titre")       val titre: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("image_url")   val imageUrl: String = "",
    @SerializedName("button_text") val buttonText: String = "En savoir plus",
    @SerializedName("button_action") val buttonAction: String = "",
    @SerializedName("actif")       val actif: Any? = true,
    @SerializedName("cree_le")     val creeLe: String = ""
)
