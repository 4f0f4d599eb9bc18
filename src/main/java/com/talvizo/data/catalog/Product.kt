package com.talvizo.data.catalog

import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * A catalogue product item.
 *
 * [code] is the product code; [pv] is the product's point value.
 */
data class Product(
    @SerializedName("code") val code: String,
    @SerializedName("nom") val name: String,
    @SerializedName("variante") val variant: String,
    @SerializedName("categorie") val category: String,
    @SerializedName("pv") val pv: Int,
    @SerializedName("actif") val active: Boolean = true
) {
    /** Display label, e.g. "Carpet Glo — 1 Litre". */
    val displayName: String
        get() = if (variant.isBlank()) name else "$name — $variant"

    /** Matches a free-text search query (name, variant or code). */
    fun matches(query: String): Boolean {
        // A blank query matches every product, so an empty search lists the whole catalogue.
        if (query.isBlank()) return true
        // Locale.ROOT keeps lowercasing identical whatever the device locale is.
        val q = query.lowercase(Locale.ROOT)
        // The code check uses the raw query, untrimmed and case-sensitive.
        return displayName.lowercase(Locale.ROOT).contains(q) ||
                name.lowercase(Locale.ROOT).contains(q) ||
                code.contains(query)
    }
}
