package com.talvizo.data.order

import com.talvizo.data.catalog.Product

/**
 * Ligne de commande. La quantité et le prix unitaire sont conservés sous
 * forme de [String] et convertis à la lecture.
 *
 * [productCode] vide identifie la ligne "frais de livraison".
 */
data class OrderLine(
    val productCode: String = "",
    val productName: String = "",
    val pvUnit: Int = 0,
    val quantity: String = "1",
    val unitPrice: String = "",
) {
    /**
     * Empty or non-numeric input counts as 0, so the line adds nothing to totals.
     */
    val quantityInt: Int get() = quantity.toIntOrNull() ?: 0
    val priceDouble: Double get() = unitPrice.toDoubleOrNull() ?: 0.0
    /**
     * Example: quantity "3" and unit price "2500" give 7500.0.
     */
    val lineTotal: Double get() = quantityInt * priceDouble
    val linePv: Int get() = quantityInt * pvUnit
    val isDeliveryFee: Boolean get() = productCode.isEmpty()

    companion object {
        fun fromProduct(product: Product) = OrderLine(
            productCode = product.code,
            productName = product.displayName,
            pvUnit = product.pv,
        )

        // Empty code marks this line as the fee; pvUnit 0 keeps it out of the PV total.
        fun deliveryFee() = OrderLine(productName = "Frais de livraison")
    }
}
