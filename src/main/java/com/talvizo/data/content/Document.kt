/*
 * Server document record mapped by Gson from JSON keys such as cree_le. Only pays may be null;
 * every other field defaults to an empty string or zero.
 */
package com.talvizo.data.content

import com.google.gson.annotations.SerializedName

data class Document(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("type") val type: String = "",
    @SerializedName("pays") val pays: String? = null,
    @SerializedName("titre") val titre: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("fichier") val fichier: String = "",
    @SerializedName("url") val url: String = "",
    @SerializedName("cree_le") val creeLe: String = "",
)
