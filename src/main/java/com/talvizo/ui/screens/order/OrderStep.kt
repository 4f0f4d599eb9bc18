package com.talvizo.ui.screens.order

/**
 * Reordering entries changes ordinals and the order returned by entries.
 */
private enum class OrderStep(val title: String) {
    IDENTIFICATION("Identification"),
    COORDONNEES("Coordonnées"),
    PAIEMENT("Paiement"),
    RECEPTION("Réception"),
    ADRESSE("Adresse de livraison"),
    PRODUITS("Produits"),
    RECAP("Vérification"),
    PREVIEW("Bon de commande")
}
