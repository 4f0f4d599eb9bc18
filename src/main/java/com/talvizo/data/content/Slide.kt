/*
 * Gson-mapped slide record; every field has a default, so Kotlin also generates a no-argument
 * constructor.
 */
package com.talvizo.data.content

import com.google.gson.annotations.SerializedName

data class Slide(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("titre") val titre: String = "",
    @SerializedName("fichier") val fichier: String = "",
    @SerializedName("url") val url: String = "",
    @SerializedName("ordre") val ordre: Int = 0
)
