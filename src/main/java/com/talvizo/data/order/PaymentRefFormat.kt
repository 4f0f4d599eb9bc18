package com.talvizo.data.order

/**
 * Validation de la longueur de la référence de paiement (chiffres uniquement).
 */
object PaymentRefFormat {

    const val MIN_DIGITS = 10
    const val MAX_DIGITS = 13

    /**
     * matches needs the whole string to fit: 12 digits pass, 9 or 14 fail.
     */
    private val pattern = Regex("\\d{$MIN_DIGITS,$MAX_DIGITS}")

    fun isValid(reference: String): Boolean =
        reference.trim().matches(pattern)

    val errorMessage: String
        get() = "La référence de paiement doit contenir entre $MIN_DIGITS et $MAX_DIGITS chiffres."
}
