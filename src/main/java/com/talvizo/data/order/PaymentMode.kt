package com.talvizo.data.order

/**
 * Mode de paiement des commandes : un code d'une part, une étiquette lisible
 * d'autre part.
 */
enum class PaymentMode(
    val code: String,
    val label: String,
) {
    /**
     * Codes stay strings so the leading zero is kept.
     */
    BANK("01", "Bank"),
    MOMO("03", "Mobile Money"),
}
