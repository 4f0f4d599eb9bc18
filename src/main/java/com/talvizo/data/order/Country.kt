/*
 * Immutable country entry whose code is a three-digit string compared as text.
 */
package com.talvizo.data.order

data class Country(
    val name: String,
    val code: String,        // ex: "069"
    val currency: Currency
)
