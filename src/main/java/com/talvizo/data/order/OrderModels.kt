package com.talvizo.data.order

import java.text.NumberFormat
import java.util.Locale

/**
 * Rounds to whole units with French grouping: 12500.0 prints as "12 500".
 */
private val moneyFormat = NumberFormat.getInstance(Locale.FRENCH).apply {
    minimumFractionDigits = 0
    maximumFractionDigits = 0
}

/** Symbole de la devise suivi du montant, sans décimales. */
fun formatMoney(value: Double, currency: Currency): String =
    "${currency.symbol} ${moneyFormat.format(value)}"

/** Valeur PV avec séparateur de milliers, suivie de " PV". */
fun formatPv(value: Int): String = "${moneyFormat.format(value)} PV"
