/*
 * Keeps quantity and price as typed strings and parses them on each read, so a line can hold
 * unfinished input.
 */
package com.talvizo.data.ordonnance

import com.talvizo.data.catalog.Product

data class OrdonnanceLine(
    val productCode: String = "",
    val productName: String = "",
    val quantity: String = "1",
    val unitPrice: String = "",
) {
    /**
     * Unparseable text counts as zero, so quantity "2" with price "abc" totals 0.0.
     */
    val quantityInt: Int get() = quantity.toIntOrNull() ?: 0
    val priceDouble: Double get() = unitPrice.toDoubleOrNull() ?: 0.0
    val lineTotal: Double get() = quantityInt * priceDouble
    companion object {
        fun fromProduct(product: Product): OrdonnanceLine =
            OrdonnanceLine(
                productCode = product.code,
                productName = product.displayName,
            )
    }
}
