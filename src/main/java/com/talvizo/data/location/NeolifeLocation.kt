package com.talvizo.data.location

/**
 * Représente une filiale NeoLife par pays avec toutes les informations de contact.
 */
data class NeolifeLocation(
    val countryCode: String,         // ISO 3166-1 alpha-2 (ex: "TG")
    val countryName: String,         // Nom du pays (ex: "Togo")
    val flagRes: Int,
    val companyName: String,         // Raison sociale officielle
    val address: String,
    val phone: String? = null,       // Téléphone + WhatsApp si présent
    val email: String? = null,
    val googleMapsUrl: String
)
