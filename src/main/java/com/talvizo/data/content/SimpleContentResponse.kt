/*
 * Gson-mapped reply holding a success flag and an optional error string.
 */
package com.talvizo.data.content

import com.google.gson.annotations.SerializedName

data class SimpleContentResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("error") val error: String? = null
)
