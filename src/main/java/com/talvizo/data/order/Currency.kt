package com.talvizo.data.order

data class Currency(
    val symbol: String,     // ex: "FCFA", "GH₵"
    val label: String,      // ex: "Franc CFA", "Cedi ghanéen"
    val pdfSuffix: String   // suffixe utilisé dans le PDF
) {
    /**
     * Printing a Currency gives only its symbol, such as "GH₵".
     */
    override fun toString() = symbol
}
