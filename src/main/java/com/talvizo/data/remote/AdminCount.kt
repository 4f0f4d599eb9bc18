/*
 * One labelled count read from JSON; missing keys leave empty text or zero.
 */
package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

data class AdminCount(
    @SerializedName("label") val label: String = "",
    @SerializedName("count") val count: Int = 0,
    @SerializedName("date") val date: String = ""
)
