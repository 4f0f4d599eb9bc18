package com.talvizo.ui.screens.inscription

/** Steps of the inscription wizard, each with its display title. */
enum class InscriptionStep(val title: String) {
    /**
     * Ordinal follows declaration order, so reordering entries changes each step's ordinal.
     */
    STATUT("Statut NeoLife"),
    DEMANDEUR("Détails du demandeur"),
    ADRESSES("Adresses"),
    COORDONNEES("Coordonnées"),
    SPONSOR("Détails du sponsor"),
    BANQUE("Coordonnées bancaires"),
    RECAP("Vérification")
}
