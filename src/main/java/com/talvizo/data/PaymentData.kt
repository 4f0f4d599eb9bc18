/*
 * Hard-coded payment countries, with lookups that search only the shorter list. Togo is the only
 * country marked available in either list, and the only one with a USSD string.
 */
package com.talvizo.data

import com.talvizo.R

object PaymentData {
    /**
     * Fifteen countries. Neither lookup function below reads this list.
     */
    val countries = listOf(
        PaymentCountry("TG", "Togo", R.drawable.flag_tg, true, "*155*2*2*22890000000*22890000000*"),
        PaymentCountry("BJ", "Bénin", R.drawable.flag_bj, false),
        PaymentCountry("GH", "Ghana", R.drawable.flag_gh, false),
        PaymentCountry("CI", "Côte d'Ivoire", R.drawable.flag_ci, false),
        PaymentCountry("CM", "Cameroun", R.drawable.flag_cm, false),
        PaymentCountry("NG", "Nigeria", R.drawable.flag_ng, false),
        PaymentCountry("TZ", "Tanzanie", R.drawable.flag_tz, false),
        PaymentCountry("BW", "Botswana", R.drawable.flag_bw, false),
        PaymentCountry("ZA", "Afrique du Sud", R.drawable.flag_za, false),
        PaymentCountry("UG", "Ouganda", R.drawable.flag_ug, false),
        PaymentCountry("KE", "Kenya", R.drawable.flag_ke, false),
        PaymentCountry("LS", "Lesotho", R.drawable.flag_ls, false),
        PaymentCountry("MZ", "Mozambique", R.drawable.flag_mz, false),
        PaymentCountry("NA", "Namibie", R.drawable.flag_na, false),
        PaymentCountry("SZ", "Eswatini", R.drawable.flag_sz, false)
    )

    /**
     * This four-country subset is what both lookups search. Togo's entry repeats the one above, so
     * a change to its USSD string must be made in both places.
     */
    val paymentCountries = listOf(
        PaymentCountry("TG", "Togo", R.drawable.flag_tg, true, "*155*2*2*22890000000*22890000000*"),
        PaymentCountry("BJ", "Bénin", R.drawable.flag_bj, false),
        PaymentCountry("CI", "Côte d'Ivoire", R.drawable.flag_ci, false),
        PaymentCountry("CM", "Cameroun", R.drawable.flag_cm, false)
    )

    /**
     * With the current data this returns Togo; it returns null only if no entry is marked
     * available.
     */
    fun firstAvailable(): PaymentCountry? = paymentCountries.firstOrNull { it.available }
    /**
     * The match is exact and case-sensitive, so "tg" gives null. Codes found only in countries,
     * such as "GH", also give null.
     */
    fun byCode(code: String): PaymentCountry? = paymentCountries.firstOrNull { it.code == code }
}
