package com.talvizo.data.ordonnance

import java.text.NumberFormat
import java.util.Locale

object OrdonnanceMoney {
    // A new formatter on each read: NumberFormat is not thread-safe, and the PDF is written on
    // the IO pool while the screen formats on the main thread.
    private val format: NumberFormat get() = NumberFormat.getInstance(Locale.FRENCH).apply {
        minimumFractionDigits = 0
        maximumFractionDigits = 2
    }

    /**
     * Uses French separators and up to two decimals, so 1500.5 gives "1 500,5 FCFA".
     */
    fun format(value: Double): String = "${format.format(value)} FCFA"
}
