/*
 * Fixed list of selectable countries, each paired with its currency; only Ghana uses GHS.
 */
package com.talvizo.data.order

object Countries {
    val all = listOf(
        Country("Togo", "069", Currencies.FCFA),
        Country("Ghana", "051", Currencies.GHS),
        Country("Bénin", "067", Currencies.FCFA),
        Country("Côte d'Ivoire", "070", Currencies.FCFA),
        Country("Cameroun", "068", Currencies.FCFA)
    )
}
