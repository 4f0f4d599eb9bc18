/*
 * Reply of submitInscription: a success flag, plus the new inscription's id, numero or an error,
 * each nullable.
 */
package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

data class CreateInscriptionResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("inscription_id") val inscriptionId: Int? = null,
    @SerializedName("numero") val numero: String? = null,
    @SerializedName("error") val error: String? = null
)
