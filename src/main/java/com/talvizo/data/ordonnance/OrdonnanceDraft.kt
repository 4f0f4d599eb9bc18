/*
 * Holds a draft's fields and lines; totals, product presence and a capped PDF line count are
 * recomputed from the lines on each read.
 */
package com.talvizo.data.ordonnance

data class OrdonnanceDraft(
    val objectif: String = "",
    val name: String = "",
    val phone: String = "",
    val lines: List<OrdonnanceLine> = emptyList(),
) {
    val totalQuantity: Int get() = lines.sumOf { it.quantityInt }
    val total: Double get() = lines.sumOf { it.lineTotal }
    val hasProducts: Boolean get() = lines.isNotEmpty()
    /**
     * Caps at MAX_PDF_LINES: 15 lines give 12, 5 give 5.
     */
    val pdfLineCount: Int get() = minOf(lines.size, MAX_PDF_LINES)

    companion object {
        const val MAX_PDF_LINES = 12
    }
}
