/*
 * Holds the route strings of the app's destinations as constants, so the same text can be used
 * both where the graph registers a destination and where code navigates to it. Most entries are
 * plain names. Four destinations carry a path argument, and each of them has an ARG name, a
 * pattern that holds that name in braces, and a builder that puts a real value in its place.
 */
package com.talvizo.navigation

object Routes {
    const val HOME = "home"

    const val DEMARRER = "demarrer"
    const val BOUTIQUE = "boutique"
    const val CATALOGUE = "catalogue"
    const val RESSOURCES = "ressources"
    const val ACADEMIE = "academie"
    const val ORGANISATION = "organisation"
    const val TICKETS = "tickets"
    const val MIXX = "mixx"
    const val LISTE_PRIX = "liste_prix"
    const val COMPTE = "compte"
    const val LOCALISATIONS_NEOLIFE = "localisations_neolife"
    const val RENOUVELLEMENT = "renouvellement"
    const val LIVRES_NUMERIQUES = "livres_numeriques"
    const val SUPPORT = "support"
    const val CREATION_BACKOFFICE = "creation_backoffice"

    const val NOTIFICATIONS = "notifications"
    const val RECHERCHE = "recherche"
    const val LIBRAIRIE = "librairie"
    const val COMMANDES = "commandes"
    const val MENU = "menu"

    const val PAIEMENT = "paiement"
    const val PAIEMENT_FORM_COUNTRY_ARG = "country"
    /**
     * The pattern and paiementForm must share the prefix "paiement_form/". paiementForm("SN")
     * gives "paiement_form/SN", which matches this pattern with country = SN.
     */
    const val PAIEMENT_FORM = "paiement_form/{$PAIEMENT_FORM_COUNTRY_ARG}"
    /**
     * The code is inserted as is, without URI encoding, so a value that contains a slash would no
     * longer fit the single-segment pattern.
     */
    fun paiementForm(code: String): String = "paiement_form/$code"

    const val ORDONNANCE = "ordonnance"
    const val FORFAIT = "forfait"

    const val ANNOUNCEMENT_DETAIL_ARG = "id"
    const val ANNOUNCEMENT_DETAIL = "announcement_detail/{$ANNOUNCEMENT_DETAIL_ARG}"
    /**
     * The Int is written in decimal, so announcementDetail(42) yields "announcement_detail/42".
     */
    fun announcementDetail(id: Int): String = "announcement_detail/$id"

    const val LOCALISATION_DETAIL_ARG = "countryCode"
    const val LOCALISATION_DETAIL = "localisation_detail/{$LOCALISATION_DETAIL_ARG}"
    /**
     * localisationDetail("CI") gives "localisation_detail/CI", and the countryCode argument is
     * then CI.
     */
    fun localisationDetail(countryCode: String): String = "localisation_detail/$countryCode"

    const val ADMIN_USER_DETAIL_ARG = "userId"
    const val ADMIN_USER_DETAIL = "admin_user_detail/{$ADMIN_USER_DETAIL_ARG}"
    /**
     * userId goes into the path unencoded, like the other builders, so it must not contain a
     * slash.
     */
    fun adminUserDetail(userId: String): String = "admin_user_detail/$userId"

    const val LOGIN = "login"
    const val REGISTER = "register"
    const val FORGOT_PASSWORD = "forgot_password"
    const val RENOUVELLEMENT_INSCRIPTION = "renouvellement_inscription"
    const val PDF_VIEWER = "pdf_viewer"

    const val MON_COMPTE = "mon_compte"

    const val LIVRE_READER = "livre_reader"

    const val PROGRESSION_GRADE = "progression_grade"
    const val INSCRIPTION = "inscription"

    const val ADMIN_LOGIN = "admin_login"
    const val ADMIN_PANEL = "admin_panel"
    const val ADMIN_STATS = "admin_stats"
    const val ADMIN_USERS = "admin_users"
    const val ADMIN_CONTENT = "admin_content"

    const val ADMIN_VERSION = "admin_version"
}
