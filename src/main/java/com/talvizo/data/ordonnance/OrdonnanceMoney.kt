package com.talvizo.data.ordonnance

import java.text.NumberFormat
import java.util.Locale

object OrdonnanceMoney {
    private val format = NumberFormat.getInstance(Locale.FRENCH).apply {
        minimumFractionDigits = 0
        maximumFractionDigits = 2
    }

    /**
     * Uses French separators and up to two decimals, so 1500.5 gives "1 500,5 FCFA".
     */
    fun format(value: Double): String = "${format.format(value)} FCFA"
}
