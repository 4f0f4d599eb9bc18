/*
 * Gson-mapped reply holding a success flag, an optional slide list and an optional error.
 */
package com.talvizo.data.content

import com.google.gson.annotations.SerializedName

data class SlidesResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("slides") val slides: List<Slide>? = null,
    @SerializedName("error") val error: String? = null
)
