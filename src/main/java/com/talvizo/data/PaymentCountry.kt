/*
 * Payment country: two-letter code, name, flag drawable, availability and optional USSD string.
 */
package com.talvizo.data

data class PaymentCountry(
    val code: String,
    val name: String,
    val flagRes: Int,
    val available: Boolean,
    val ussd: String? = null
)
