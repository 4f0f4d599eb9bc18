/*
 * Gson-mapped reply carrying a success flag, an optional document list and optional error text.
 */
package com.talvizo.data.content

import com.google.gson.annotations.SerializedName

data class DocumentsResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("documents") val documents: List<Document>? = null,
    @SerializedName("error") val error: String? = null
)
