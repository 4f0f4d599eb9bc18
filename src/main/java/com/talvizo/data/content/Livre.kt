/*
 * Gson-mapped book record whose fields all default to zero or empty, so missing JSON keys keep
 * those defaults. The id also names the locally cached PDF file.
 */
package com.talvizo.data.content

import com.google.gson.annotations.SerializedName

data class Livre(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("titre") val titre: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("fichier_pdf") val fichierPdf: String = "",
    @SerializedName("couverture") val couverture: String = "",
    @SerializedName("url_pdf") val urlPdf: String = "",
    @SerializedName("url_couverture") val urlCouverture: String = "",
    @SerializedName("cree_le") val creeLe: String = ""
)
