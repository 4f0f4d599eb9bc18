/*
 * Holds a fixed, in-code table of per-country branch records and finds one by its two-letter
 * country code. The table is built once, when the object is first accessed, as a read-only list.
 * Nothing modifies it at runtime. getByCode walks that list in order and compares codes without
 * regard to case, so a lookup is a linear scan over the fifteen entries. It returns the first
 * match, or null when no entry matches.
 */
package com.talvizo.data.location

import com.talvizo.R

/**
 * As a Kotlin object it has a single instance, and its list is initialised through class
 * initialisation on first use. Callers therefore share one list and need no setup call before
 * reading locations or calling getByCode.
 */
object NeolifeLocationsData {

    val locations: List<NeolifeLocation> = listOf(

        NeolifeLocation(
            countryCode = "TG",
            countryName = "Togo",
            flagRes = R.drawable.flag_tg,
            companyName = "NeoLife Togo Sarl-U",
            address = "Super Taco, Face Direction Générale Moov Africa Togo, Près des rails, 03 BP 31066 Lomé 03, Togo",
            phone = "Tél : (+228) 70 43 09 86 · WhatsApp : (+228) 92 57 40 62",
            email = "info.togo@tg.neolife.com",
            googleMapsUrl = "https://www.google.com/maps/dir/?api=1&destination=NeoLife+Togo+Super+Taco+Face+Direction+Generale+Moov+Africa+Lome+Togo"
        ),

        NeolifeLocation(
            countryCode = "BJ",
            countryName = "Bénin",
            flagRes = R.drawable.flag_bj,
            companyName = "NeoLife Bénin (RCCM : RB/COT/15 B 14194)",
            address = "Saint Michel, C/ 0011 Tokpa Hoho, BP 416, Cotonou, Bénin",
            phone = "Tél : (+229) 012 021 2003 · WhatsApp : (+229) 56 79 79 40",
            email = "info.cotonou@bj.neolife.com",
            googleMapsUrl = "https://www.google.com/maps/dir/?api=1&destination=NeoLife+Benin+Saint+Michel+Tokpa+Hoho+Cotonou+Benin"
        ),

        NeolifeLocation(
            countryCode = "GH",
            countryName = "Ghana",
            flagRes = R.drawable.flag_gh,
            companyName = "NeoLife Ghana",
            address = "P.O. Box MP 2592, Mamprobi, Accra, Ghana",
            phone = "Tél : (+233) 302-664-379 / 030-702-0719 · WhatsApp : (+233) 557-040-470",
            email = "info.ghana@gh.neolife.com",
            googleMapsUrl = "https://www.google.com/maps/dir/?api=1&destination=NeoLife+Ghana+Mamprobi+Accra+Ghana"
        ),

        NeolifeLocation(
            countryCode = "CI",
            countryName = "Côte d'Ivoire",
            flagRes = R.drawable.flag_ci,
            companyName = "NeoLife Côte d'Ivoire",
            address = "Cocody Riviéra 3 Cité Palmindustrie Villa N° 116, Abidjan, Côte d'Ivoire",
            phone = "Tél : (+225) 2721780424 · WhatsApp : (+225) 0748502741",
            email = "info.cotedivoire@ci.neolife.com",
            googleMapsUrl = "https://www.google.com/maps/dir/?api=1&destination=NeoLife+Cote+d'Ivoire+Cocody+Riviera+3+Palmindustrie+Villa+116+Abidjan"
        ),

        NeolifeLocation(
            countryCode = "CM",
            countryName = "Cameroun",
            flagRes = R.drawable.flag_cm,
            companyName = "NeoLife Cameroun",
            address = "Bonamoussadi, Rue n° 5N 046, Immeuble Saphir Vert à côté de l'Hôpital Adlucem, Sable, Douala, Cameroun",
            phone = "Tél : (+237) 650-452-329 · WhatsApp : (+237) 670-950-078",
            email = "inform@cm.neolife.com",
            googleMapsUrl = "https://www.google.com/maps/dir/?api=1&destination=NeoLife+Cameroun+Immeuble+Saphir+Vert+Bonamoussadi+Douala+Cameroun"
        ),

        NeolifeLocation(
            countryCode = "NG",
            countryName = "Nigeria",
            flagRes = R.drawable.flag_ng,
            companyName = "NeoLife Nigeria",
            address = "P.O. Box 6740, Marina, Lagos, Nigeria",
            phone = "Tél : (+234) 908-720-7203 / 908-720-7204",
            email = "info.lagos@ng.neolife.com",
            googleMapsUrl = "https://www.google.com/maps/dir/?api=1&destination=NeoLife+Nigeria+Marina+Lagos+Nigeria"
        ),

        NeolifeLocation(
            countryCode = "TZ",
            countryName = "Tanzanie",
            flagRes = R.drawable.flag_tz,
            companyName = "NeoLife Tanzania",
            address = "P.O. Box 521, Dar-es-Salaam, Tanzania (Mbeya Hub)",
            phone = "Tél : (+255) 22-277-2003 / 22-277-5102 · WhatsApp : (+255) 742-049-339",
            email = "info.tanzania@tz.neolife.com",
            googleMapsUrl = "https://www.google.com/maps/dir/?api=1&destination=NeoLife+Tanzania+Dar-es-Salaam+Tanzania"
        ),

        NeolifeLocation(
            countryCode = "BW",
            countryName = "Botswana",
            flagRes = R.drawable.flag_bw,
            companyName = "NeoLife Botswana",
            address = "Private Bag BR 232, Gaborone, Botswana",
            phone = "Tél : (+267) 390-1819 · WhatsApp : (+27) 74 933-6315",
            email = "info.botswana@bw.neolife.com",
            googleMapsUrl = "https://www.google.com/maps/dir/?api=1&destination=NeoLife+Botswana+Gaborone+Botswana"
        ),

        NeolifeLocation(
            countryCode = "ZA",
            countryName = "Afrique du Sud",
            flagRes = R.drawable.flag_za,
            companyName = "NeoLife South Africa",
            address = "Johannesburg, Gauteng, South Africa",
            phone = "Tél : (+27) 11 409-3000 · WhatsApp : (+27) 62 707-0455 · Toll Free : 0800 600 790",
            email = "info.johannesburg@za.neolife.com",
            googleMapsUrl = "https://www.google.com/maps/dir/?api=1&destination=NeoLife+South+Africa+Johannesburg+Gauteng"
        ),

        NeolifeLocation(
            countryCode = "UG",
            countryName = "Ouganda",
            flagRes = R.drawable.flag_ug,
            companyName = "NeoLife Uganda",
            address = "P.O. Box 27828, Kampala, Uganda",
            phone = "Tél : (+256) 39-326-6641 · WhatsApp : (+256) 701-115-117",
            email = "info.uganda@ug.neolife.com",
            googleMapsUrl = "https://www.google.com/maps/dir/?api=1&destination=NeoLife+Uganda+Kampala+Uganda"
        ),

        NeolifeLocation(
            countryCode = "KE",
            countryName = "Kenya",
            flagRes = R.drawable.flag_ke,
            companyName = "NeoLife Kenya",
            address = "P.O. Box 35500, Nairobi, 00200, Kenya",
            phone = "Tél : (+254) 722-20-78-25 · WhatsApp : (+254) 722-20-7824",
            email = "info.nairobi@ke.neolife.com",
            googleMapsUrl = "https://www.google.com/maps/dir/?api=1&destination=NeoLife+Kenya+Nairobi+Kenya"
        ),

        NeolifeLocation(
            countryCode = "LS",
            countryName = "Lesotho",
            flagRes = R.drawable.flag_ls,
            companyName = "NeoLife Lesotho",
            address = "P.O. Box 13679, Maseru, 100, Lesotho",
            phone = "Tél : (+266) 223-31004 · WhatsApp : (+27) 84-275-1161",
            email = "info.lesotho@ls.neolife.com",
            googleMapsUrl = "https://www.google.com/maps/dir/?api=1&destination=NeoLife+Lesotho+Maseru+Lesotho"
        ),

        NeolifeLocation(
            countryCode = "MZ",
            countryName = "Mozambique",
            flagRes = R.drawable.flag_mz,
            companyName = "NeoLife Moçambique",
            address = "Avenida Ahmed Sekou Touré, numero 1905, Maputo, Mozambique",
            phone = "Tél : +258 20 600 780 / +258 83 321 9710 · WhatsApp : +258 84 158 4927",
            email = "info.mozambique@mz.neolife.com",
            googleMapsUrl = "https://www.google.com/maps/dir/?api=1&destination=NeoLife+Mozambique+Avenida+Ahmed+Sekou+Toure+1905+Maputo"
        ),

        NeolifeLocation(
            countryCode = "NA",
            countryName = "Namibie",
            flagRes = R.drawable.flag_na,
            companyName = "NeoLife Namibia",
            address = "Windhoek, Namibia",
            phone = "Tél : (+264) 61-24-8419 · WhatsApp : (+27) 74-926-6939",
            email = "info.namibia@na.neolife.com",
            googleMapsUrl = "https://www.google.com/maps/dir/?api=1&destination=NeoLife+Namibia+Windhoek"
        ),

        NeolifeLocation(
            countryCode = "SZ",
            countryName = "Eswatini",
            flagRes = R.drawable.flag_sz,
            companyName = "NeoLife Eswatini",
            address = "P. O. Box 809, Matsapha, Eswatini",
            phone = "Tél : (+268) 7809 3191 · WhatsApp : (+27) 61 804 6952",
            email = "info.eswatini@sz.neolife.com",
            googleMapsUrl = "https://www.google.com/maps/dir/?api=1&destination=NeoLife+Eswatini+Matsapha+Eswatini"
        )
    )

    /** Retourne la filiale pour un code ISO 2 lettres, ou null si non trouvé. */
    fun getByCode(code: String): NeolifeLocation? =
        locations.firstOrNull { it.countryCode.equals(code, ignoreCase = true) }
}
