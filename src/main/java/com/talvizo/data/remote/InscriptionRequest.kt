/*
 * Builds the registration request body from an InscriptionDraft. The data class holds the values
 * to send under snake_case field names, and its companion's fromDraft is the only place shown that
 * fills it from the draft. Data flows one way, from draft to request, with no shared state.
 * Callers build the draft first, then call fromDraft. The function does not check whether required
 * fields are present or valid.
 */
package com.talvizo.data.remote

import com.talvizo.data.inscription.InscriptionDraft

/**
 * InscriptionRequest = corps de la requete d'inscription, construit depuis un InscriptionDraft.
 *
 * Le champ createur_id_neolife n'est PAS rempli par fromDraft.
 */
data class InscriptionRequest(
    val deja_inscrit: Boolean,
    val id_neolife: String?,
    val kit: String,
    val prix_kit: Double,
    val nom: String,
    val prenoms: String,
    val nom_partenaire: String?,
    val adresse_postale: String?,
    val premier_pays: String?,
    val premier_code_zone: String?,
    val premiere_adresse_physique: String?,
    val deuxieme_pays: String?,
    val deuxieme_code_zone: String?,
    val grey_pass_cni: String? = null,
    val passeport_cni: String?,
    val email: String,
    val tel_1: String,
    val tel_1_zone: String,
    val tel_2: String?,
    val tel_2_zone: String?,
    val tel_3: String?,
    val tel_3_zone: String?,
    val date_naissance: String,
    val adresse_livraison: String?,
    val code_zone_livraison: String?,
    val sponsor_id_neolife: String,
    val sponsor_numero: String,
    val sponsor_numero_equipe: String,
    val sponsor_nom: String,
    val sponsor_prenoms: String,
    val sponsor_pays: String?,
    val banque_nom: String?,
    val banque_numero_compte: String?,
    val banque_type_compte: String?,
    val banque_titulaire: String?,
    val banque_code_agence: String?,
    val banque_nom_agence: String?,
    val createur_id_neolife: String? = null,
) {
    /**
     * fromDraft treats the draft fields in three ways. Optional text fields are trimmed and kept,
     * so " abc " becomes "abc" and "   " becomes null. Required text fields (nom, prenoms, email,
     * tel_1, tel_1_zone, date_naissance and the sponsor fields) are copied untrimmed, as are
     * premier_code_zone, deuxieme_code_zone and premiere_adresse_physique, so surrounding spaces
     * are sent as typed. deja_inscrit is true only when dejaInscrit equals true, so a null answer
     * becomes false. A missing kit becomes an empty code rather than null. The three country
     * fields go through draft.paysNom. grey_pass_cni, like createur_id_neolife, is left at its
     * null default.
     */
    companion object {
        // Les champs optionnels vides (apres trim) sont envoyes a null.
        fun fromDraft(draft: InscriptionDraft) = InscriptionRequest(
            deja_inscrit            = draft.dejaInscrit == true,
            id_neolife              = draft.idNeoLife.trim().ifBlank { null },
            kit                     = draft.kit?.code ?: "",
            prix_kit                = draft.prixKitDouble,
            nom                     = draft.nom,
            prenoms                 = draft.prenoms,
            nom_partenaire          = draft.nomPartenaire.trim().ifBlank { null },
            adresse_postale         = draft.adressePostale.trim().ifBlank { null },
            premier_pays            = draft.paysNom(draft.premierPays),
            premier_code_zone       = draft.premierCodeZone,
            premiere_adresse_physique = draft.premiereAdressePhysique,
            deuxieme_pays           = draft.paysNom(draft.deuxiemePays),
            deuxieme_code_zone      = draft.deuxiemeCodeZone,
            passeport_cni           = draft.passeportCni.trim().ifBlank { null },
            email                   = draft.email,
            tel_1                   = draft.tel1,
            tel_1_zone              = draft.tel1CodeZone,
            tel_2                   = draft.tel2.trim().ifBlank { null },
            tel_2_zone              = draft.tel2CodeZone.trim().ifBlank { null },
            tel_3                   = draft.tel3.trim().ifBlank { null },
            tel_3_zone              = draft.tel3CodeZone.trim().ifBlank { null },
            date_naissance          = draft.dateNaissance,
            adresse_livraison       = draft.adresseLivraison.trim().ifBlank { null },
            code_zone_livraison     = draft.codeZoneLivraison.trim().ifBlank { null },
            sponsor_id_neolife      = draft.sponsorIdNeoLife,
            sponsor_numero          = draft.sponsorNumero,
            sponsor_numero_equipe   = draft.sponsorNumeroEquipe,
            sponsor_nom             = draft.sponsorNom,
            sponsor_prenoms         = draft.sponsorPrenoms,
            sponsor_pays            = draft.paysNom(draft.sponsorPays),
            banque_nom              = draft.banqueNom.trim().ifBlank { null },
            banque_numero_compte    = draft.banqueNumeroCompte.trim().ifBlank { null },
            banque_type_compte      = draft.banqueTypeCompte.trim().ifBlank { null },
            banque_titulaire        = draft.banqueTitulaire.trim().ifBlank { null },
            banque_code_agence      = draft.banqueCodeAgence.trim().ifBlank { null },
            banque_nom_agence       = draft.banqueNomAgence.trim().ifBlank { null },
        )
    }
}
