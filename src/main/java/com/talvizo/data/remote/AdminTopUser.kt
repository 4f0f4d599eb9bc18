/*
 * One ranked user in the admin stats, with event and download counts; missing keys leave empty
 * text or zero.
 */
package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

data class AdminTopUser(
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("events") val events: Int = 0,
    @SerializedName("downloads") val downloads: Int = 0
)
