package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

/**
 * One usage event; a null detail is left out of the JSON body.
 */
data class TrackRequest(
    @SerializedName("id_neolife") val idNeolife: String,
    @SerializedName("event")      val event: String,
    @SerializedName("detail")     val detail: String? = null
)
