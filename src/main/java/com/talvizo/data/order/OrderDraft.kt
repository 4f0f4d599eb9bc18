package com.talvizo.data.order

/**
 * Brouillon de commande en cours d'édition.
 * Les champs textes ne sont jamais null (chaîne vide par défaut).
 */
data class OrderDraft(
    val country: Country? = null,
    val currency: Currency? = null,
    val distributorId: String = "",
    val date: String = "",
    val name: String = "",
    val phone: String = "",
    val paymentMode: PaymentMode? = null,
    val paymentRef: String = "",
    val deliveryMode: DeliveryMode? = null,
    val address: String = "",
    val zoneCode: String = "",
    val lines: List<OrderLine> = emptyList(),
) {
    /**
     * Without a country the bare distributor id is used, with no prefix or separator.
     */
    val fullId: String
        get() = if (country != null) "${country.code}-$distributorId" else distributorId

    /**
     * Fallback order: chosen currency, then the country's currency, then FCFA.
     */
    val activeCurrency: Currency
        get() = currency ?: country?.currency ?: Currencies.FCFA

    val pvTotal: Int get() = lines.sumOf { it.linePv }

    /**
     * Includes the delivery fee line, since it is an ordinary line with a price.
     */
    val orderTotal: Double get() = lines.sumOf { it.lineTotal }

    /** Product quantities only: the delivery fee line is not an item. */
    val totalQuantity: Int get() = lines.filterNot { it.isDeliveryFee }.sumOf { it.quantityInt }

    val hasProducts: Boolean get() = lines.any { !it.isDeliveryFee }
}
