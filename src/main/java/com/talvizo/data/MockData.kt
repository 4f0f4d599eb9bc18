/*
 * Hard-coded content for the home screen and navigation: three shortcut lists, the bottom-bar
 * entries and a map of placeholder pages keyed by route. Each entry pairs a French label with an
 * icon, given either as a drawable resource or as a vector. Shortcuts also name either an in-app
 * route or a web address. Nothing here is loaded or changed at run time; the values are built
 * once, on first access to the object.
 */
package com.talvizo.data

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationOn
import com.talvizo.R
import com.talvizo.ui.icons.IconSpec
import com.talvizo.ui.icons.ThinIcons

object MockData {

    /**
     * The first ten entries pass a route and the last one passes a web address. Route strings are
     * plain text, so a misspelt route is not caught at compile time.
     */
    val actionShortcuts = listOf(
        Shortcut("Paiement", IconSpec.Drawable(R.drawable.ic_payment), route = "paiement"),
        Shortcut("Liste des prix", IconSpec.Drawable(R.drawable.ic_price_list), route = "liste_prix"),
        Shortcut("Localisations Neolife", IconSpec.Vector(Icons.Outlined.LocationOn), route = "localisations_neolife"),
        Shortcut("Démarrer", IconSpec.Drawable(R.drawable.ic_demarrer), route = "demarrer"),
        Shortcut("Catalogue", IconSpec.Drawable(R.drawable.ic_catalogue), route = "catalogue"),
        Shortcut("Ordonnance", IconSpec.Drawable(R.drawable.ic_ordonnance), route = "ordonnance"),
        Shortcut("Commandes", IconSpec.Drawable(R.drawable.ic_commande), route = "commandes"),
        Shortcut("Inscription", IconSpec.Drawable(R.drawable.ic_inscription), route = "inscription"),
        Shortcut("Renouvellement", IconSpec.Drawable(R.drawable.ic_renew), route = "renouvellement"),
        Shortcut("Livres numériques", IconSpec.Drawable(R.drawable.ic_livre_numerique), route = "livres_numeriques"),
        Shortcut("Livres audio", IconSpec.Drawable(R.drawable.ic_livre_audio), url = "https://academy-books.example/Boards/livres-audios/")
    )

    /**
     * All four entries open web addresses rather than in-app routes.
     */
    val serviceShortcuts = listOf(
        Shortcut("Académie", IconSpec.Drawable(R.drawable.ic_school2), url = "https://academy-books.example"),
        Shortcut("Boutique en ligne", IconSpec.Drawable(R.drawable.ic_store), url = "https://online-shop.example"),
        Shortcut("Billetterie", IconSpec.Drawable(R.drawable.ic_ticket_qr), url = "https://iventlink.com/login"),
        Shortcut("Catalogue WhatsApp", IconSpec.Drawable(R.drawable.ic_book), url = "https://academy-books.example/product/catalogue-pro-1-an-dabonnement-a-la-librairie-nbl/")
    )

    /**
     * All seven entries open pages on the same external back-office host; none uses a route.
     */
    val raccourciShortcuts = listOf(
        Shortcut("Backoffice", IconSpec.Drawable(R.drawable.ic_dashboard), url = "https://myoffice.neolife.com/"),
        Shortcut("Créer un BO", IconSpec.Drawable(R.drawable.ic_ballot), url = "https://myoffice.neolife.com/account/forgot-password"),
        Shortcut("Organisation", IconSpec.Drawable(R.drawable.ic_organisation), url = "https://myoffice.neolife.com/organization-report"),
        Shortcut("Expiration d'inscription", IconSpec.Drawable(R.drawable.ic_renew), url = "https://myoffice.neolife.com/expiring-subscriptions"),
        Shortcut("Step Ups", IconSpec.Drawable(R.drawable.ic_layers), url = "https://myoffice.neolife.com/newstepups-report"),
        Shortcut("Ressource", IconSpec.Drawable(R.drawable.ic_ressource), url = "https://myoffice.neolife.com/resources/resourcelist"),
        Shortcut("Activités récentes", IconSpec.Drawable(R.drawable.ic_gallery), url = "https://myoffice.neolife.com/recent-activity")
    )

    /**
     * There are five tabs, in display order. Titles and routes do not always match (Profil opens
     * "compte"), so code that selects a tab should compare routes, not titles.
     */
    val bottomNavItems = listOf(
        BottomNavItem("Accueil", IconSpec.Drawable(R.drawable.ic_home), "home"),
        BottomNavItem("Tickets", IconSpec.Drawable(R.drawable.ic_ticket_filled), "tickets"),
        BottomNavItem("Académie", IconSpec.Drawable(R.drawable.ic_school), "academie"),
        BottomNavItem("Catalogue", IconSpec.Drawable(R.drawable.ic_catalogue), "catalogue"),
        BottomNavItem("Profil", IconSpec.Drawable(R.drawable.ic_user), "compte")
    )

    /**
     * The keys are route strings. Looking up a route that is not listed returns null from Map.get,
     * so callers must handle a missing page. Icons mix drawable resources with ThinIcons vectors.
     */
    val placeholderPages = mapOf(
        "renouvellement" to PlaceholderPage("Renouvellement", IconSpec.Drawable(R.drawable.ic_renew)),
        "organisation" to PlaceholderPage("Organisation", IconSpec.Drawable(R.drawable.ic_organisation)),
        "renouvellement_inscription" to PlaceholderPage("Renouvellement d'inscription", IconSpec.Drawable(R.drawable.ic_renew)),
        "ressources" to PlaceholderPage("Ressources", IconSpec.Drawable(R.drawable.ic_ressource)),
        "progression_grade" to PlaceholderPage("Progression de grade", IconSpec.Drawable(R.drawable.ic_layers)),
        "creation_backoffice" to PlaceholderPage("Création de back-office", IconSpec.Drawable(R.drawable.ic_dashboard)),
        "boutique" to PlaceholderPage("Boutique", IconSpec.Drawable(R.drawable.ic_store)),
        "librairie" to PlaceholderPage("Librairie", IconSpec.Drawable(R.drawable.ic_book)),
        "recherche" to PlaceholderPage("Recherche", IconSpec.Vector(ThinIcons.search)),
        "menu" to PlaceholderPage("Menu", IconSpec.Vector(ThinIcons.apps)),
        "mixx" to PlaceholderPage("Mixx", IconSpec.Vector(ThinIcons.ticket)),
        "forfait" to PlaceholderPage("Forfait", IconSpec.Vector(ThinIcons.receipt)),
        "support" to PlaceholderPage("Support", IconSpec.Vector(ThinIcons.notification)),
        "mon_compte" to PlaceholderPage("Mon compte", IconSpec.Vector(ThinIcons.user))
    )
}
