/*
 * Announcement list reply; announcements and error are nullable, so callers must handle a missing
 * list.
 */
package com.talvizo.data.content

import com.google.gson.annotations.SerializedName

data class AnnouncementsResponse(
    @SerializedName("success")       val success: Boolean,
    @SerializedName("announcements") val announcements: List<Announcement>? = null,
    @SerializedName("error")         val error: String? = null
)
