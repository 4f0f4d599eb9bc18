/*
 * Holds a registration form's entries as an immutable data class: text fields default to empty
 * strings, and yes/no, kit and country choices stay null until picked. Getters derive a country
 * list and a numeric kit price, and helpers read a nullable country's name or code.
 */
package com.talvizo.data.inscription

import com.talvizo.data.order.Countries
import com.talvizo.data.order.Country

data class InscriptionDraft(
    val dejaInscrit: Boolean? = null,
    val idNeoLife: String = "",
    val kit: Kit? = null,
    val prixKit: String = "",
    val nom: String = "",
    val prenoms: String = "",
    val nomPartenaire: String = "",
    val adressePostale: String = "",
    val premierPays: Country? = null,
    val premierCodeZone: String = "",
    val premiereAdressePhysique: String = "",
    val deuxiemePays: Country? = null,
    val deuxiemeCodeZone: String = "",
    val passeportCni: String = "",
    val email: String = "",
    val tel1: String = "",
    val tel1CodeZone: String = "",
    val tel2: String = "",
    val tel2CodeZone: String = "",
    val tel3: String = "",
    val tel3CodeZone: String = "",
    val dateNaissance: String = "",
    val adresseLivraison: String = "",
    val codeZoneLivraison: String = "",
    // Sponsor
    val sponsorIdNeoLife: String = "",
    val sponsorNumero: String = "",
    val sponsorNumeroEquipe: String = "",
    val sponsorNom: String = "",
    val sponsorPrenoms: String = "",
    val sponsorPays: Country? = null,
    // Banque
    val banqueNom: String = "",
    val banqueNumeroCompte: String = "",
    val banqueTypeCompte: String = "",
    val banqueTitulaire: String = "",
    val banqueCodeAgence: String = "",
    val banqueNomAgence: String = "",
) {
    /**
     * Declared in the body, so it is not part of equals, hashCode, toString or copy.
     */
    val paysOptions: List<Country> get() = Countries.all

    /**
     * Removes only plain spaces, so "25 000" becomes "25000".
     */
    val prixKitClean: String get() = prixKit.replace(" ", "")
    /**
     * Text that still fails to parse, such as "25,000" with a comma, yields 0.0 rather than an
     * error.
     */
    val prixKitDouble: Double get() = prixKitClean.toDoubleOrNull() ?: 0.0

    /**
     * A null country gives an empty string, here and in paysCode.
     */
    fun paysNom(pays: Country?): String = pays?.name ?: ""
    fun paysCode(pays: Country?): String = pays?.code ?: ""
}
