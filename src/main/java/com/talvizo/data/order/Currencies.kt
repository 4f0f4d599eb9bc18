/*
 * Currency constants and lookups, where both lookups fall back to FCFA, so any unmatched code or
 * name yields FCFA.
 */
package com.talvizo.data.order

object Currencies {
    val FCFA = Currency("FCFA", "Franc CFA", "FCFA")
    val GHS = Currency("GH₵", "Cedi ghanéen", "GHS")
    val all = listOf(FCFA, GHS)

    fun forCountry(country: Country): Currency =
        if (country.code == "051") GHS else FCFA

    fun forCountryName(name: String): Currency =
        if (name == "Ghana") GHS else FCFA
}
