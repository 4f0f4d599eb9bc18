/*
 * Gson-mapped reply carrying a success flag, an optional book list and optional error text.
 */
package com.talvizo.data.content

import com.google.gson.annotations.SerializedName

data class LivresResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("livres") val livres: List<Livre>? = null,
    @SerializedName("error") val error: String? = null
)
