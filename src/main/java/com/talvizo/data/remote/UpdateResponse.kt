/*
 * Gson-mapped server reply with a success flag, optional update details and an optional error
 * text.
 */
package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

data class UpdateResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("update") val update: UpdateInfo? = null,
    @SerializedName("error") val error: String? = null
)
