package com.talvizo.data.usage

/** Noms d'événements standardisés envoyés au serveur. */
object UsageEvents {
    /**
     * Only the string values travel to the server, so a constant can be renamed freely, but
     * changing a value changes what gets sent.
     */
    const val APP_OPEN = "app_open"

    // Ouverture d'un écran.
    const val OPEN_DEMARRER = "open_demarrer"
    const val OPEN_CATALOGUE = "open_catalogue"
    const val OPEN_INSCRIPTION = "open_inscription"
    const val OPEN_LOCATION = "open_location"
    const val OPEN_COMMANDE = "open_commande"

    /**
     * These stay distinct from open_inscription and open_commande, so each is reported under its
     * own name.
     */
    const val OPEN_NEW_INSCRIPTION = "open_new_inscription"
    const val OPEN_NEW_ORDER = "open_new_order"

    const val OPEN_PAIEMENT = "open_paiement"
    const val OPEN_NOTIFICATIONS = "open_notifications"
    const val OPEN_ORDONNANCE = "open_ordonnance"

    // Ouverture des listes de prix.
    const val OPEN_LISTE_PRIX = "open_liste_prix"

    // Téléchargements de PDF.
    const val DOWNLOAD_ORDER_PDF = "download_order_pdf"
    const val DOWNLOAD_INSCRIPTION_PDF = "download_inscription_pdf"
    const val DOWNLOAD_ORDONNANCE_PDF = "download_ordonnance_pdf"

    // Mise à jour.
    const val UPDATE_CLICKED = "update_clicked"
}
