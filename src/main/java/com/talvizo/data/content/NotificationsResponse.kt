/*
 * Gson-mapped reply holding a success flag, an optional notification list and an optional error.
 */
package com.talvizo.data.content

import com.google.gson.annotations.SerializedName

data class NotificationsResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("notifications") val notifications: List<AppNotification>? = null,
    @SerializedName("error") val error: String? = null
)
