/*
 * Fills a prescription form template, loaded as a PDF asset, with the values of an OrdonnanceDraft
 * and returns the result as bytes. generate loads the template and picks a font. It then appends
 * text to the first page in a fixed order: objective, product rows, total, name and phone.
 * Positions are constants measured from the top of the page. labelBaseline and rowBaseline turn
 * them into PDF y values, which start at the bottom, by subtracting them from PAGE_HEIGHT. Every
 * string goes through pdfSafe and a width check, so text is wrapped or cut with "..." to stay
 * inside its zone.
 */
package com.talvizo.data.ordonnance

import android.content.Context

import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDFont
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object OrdonnancePdfGenerator {

    /**
     * The font assets are tried in the order they are passed to loadFirstFont, so the custom font
     * wins over the default font when both load.
     */
    private const val TEMPLATE_ASSET = "ordonnancier.pdf"
    private const val CUSTOM_FONT_ASSET = "fonts/AgrandirNarrow-Bold.ttf"
    private const val DEFAULT_FONT_ASSET = "fonts/ArchivoNarrow-Bold.ttf"

    // Page du PDF d'origine
    private const val PAGE_HEIGHT = 841.92f

    // Zones remplies sur le template
    private const val OBJECTIF_X_START = 140f
    /**
     * The objective zone is 560 - 140 = 420 points wide.
     */
    private const val OBJECTIF_X_END = 560f
    /**
     * These two values bound the objective label band, measured from the top of the page. Its
     * centre is at 189.9.
     */
    private const val OBJECTIF_LABEL_TOP = 177.5f
    private const val OBJECTIF_LABEL_BOTTOM = 202.3f

    /**
     * These are the horizontal edges of the table columns. The name column is 308 - 34 = 274
     * points wide.
     */
    private const val COL_NAME_START = 34f
    private const val COL_NAME_END = 308f
    private const val COL_QTE_START = 315.6f
    private const val COL_QTE_END = 364.1f
    private const val COL_UNIT_END = 459.6f
    private const val COL_TOTAL_END = 559.6f

    /** Hauts des 12 lignes du tableau (mesurés depuis le haut de la page). */
    private val ROW_TOPS = floatArrayOf(
        254.4f, 291.0f, 328.1f, 365.1f, 402.2f, 439.2f, 476.2f, 513.3f,
        550.3f, 587.4f, 624.4f, 661.5f
    )

    /**
     * NOM and TEL share the band from NOM_TEL_TOP to NOM_TEL_BOTTOM, so both get the same
     * baseline.
     */
    private const val NOM_X_START = 70f
    private const val NOM_X_END = 345f
    private const val NOM_TEL_TOP = 798.8f
    private const val NOM_TEL_BOTTOM = 810.8f

    private const val TEL_X_START = 388f
    private const val TEL_X_END = 560f

    /**
     * Right-aligned amounts are placed this many points left of their column's right edge.
     */
    private const val CELL_PAD = 7f

    /** Facteur : plus bas = texte plus haut dans la case (vers le haut de la bande). */
    private const val FONT_CENTER_FACTOR = 0.36f

    /**
     * Runs on the IO dispatcher. It returns null when the template asset cannot be opened or has
     * no pages, and the saved PDF bytes otherwise. The document is closed by use on every exit
     * path, including the early return.
     */
    suspend fun generate(context: Context, draft: OrdonnanceDraft): ByteArray? = withContext(Dispatchers.IO) {
        val assets = context.assets
        val template = runCatching { assets.open(TEMPLATE_ASSET) }.getOrNull() ?: return@withContext null
        val document = template.use { input -> PDDocument.load(input) }

        document.use { doc ->
            if (doc.numberOfPages == 0) return@withContext null
            val page = doc.getPage(0)
            // When neither TTF loads, the built-in Helvetica Bold is used. A font with a narrower
            // character set is what makes the '?' fallback in drawText and textWidth matter.
            val font = loadFirstFont(context, doc, CUSTOM_FONT_ASSET, DEFAULT_FONT_ASSET)
                ?: PDType1Font.HELVETICA_BOLD

            // APPEND keeps the template's own drawing underneath. The two true flags compress the
            // new stream and reset the graphics state, so state left over from the template does
            // not move or scale the added text.
            PDPageContentStream(
                doc,
                page,
                PDPageContentStream.AppendMode.APPEND,
                true,
                true
            ).use { stream ->
                drawObjectif(stream, font, draft.objectif)
                drawLines(stream, font, draft.lines)
                drawTotal(stream, font, draft.total)
                drawNom(stream, font, draft.name)
                drawTel(stream, font, draft.phone)
            }

            // Saving happens only after the content stream's use block has closed it, so the
            // appended operators are already written into the page.
            ByteArrayOutputStream().use { out ->
                doc.save(out)
                out.toByteArray()
            }
        }
    }

    /**
     * At 25 pt the text wraps into at most 2 lines of 420 points. The first baseline is 841.92 -
     * (189.9 + 25 * 0.36) = 643.02, and each following line sits 28.75 points lower.
     */
    private fun drawObjectif(stream: PDPageContentStream, font: PDFont, objectif: String) {
        if (objectif.isBlank()) return
        val fontSize = 25f
        val maxW = OBJECTIF_X_END - OBJECTIF_X_START
        val lines = wrapToLines(font, objectif, fontSize, maxW, maxLines = 2)
        val blockTop = labelBaseline(OBJECTIF_LABEL_TOP, OBJECTIF_LABEL_BOTTOM, fontSize)
        var y = blockTop
        val lineHeight = fontSize * 1.15f
        for (line in lines) {
            drawText(stream, font, line, fontSize, OBJECTIF_X_START, y)
            y -= lineHeight
        }
    }

    /**
     * Only the first 12 lines are drawn, one per entry in ROW_TOPS; any further lines are dropped.
     * Each row has a name wrapped to 2 lines, a centred quantity, and a right-aligned unit price
     * and line total.
     */
    private fun drawLines(
        stream: PDPageContentStream,
        font: PDFont,
        lines: List<OrdonnanceLine>
    ) {
        val fontSize = 10.5f
        val nameMaxW = COL_NAME_END - COL_NAME_START
        lines.take(ROW_TOPS.size).forEachIndexed { index, line ->
            val rowTop = ROW_TOPS[index]
            // For row 0, the baseline is 841.92 - (254.4 + 18.5 + 10.5 * 0.36) = 565.24.
            val baseline = rowBaseline(rowTop, fontSize)

            val nameLines = wrapToLines(font, line.productName, fontSize, nameMaxW, maxLines = 2)
            // A second name line starts 12.075 points below the first, toward the next row.
            val nameLineHeight = fontSize * 1.15f
            var nameY = baseline
            for (nameLine in nameLines) {
                drawText(stream, font, nameLine, fontSize, COL_NAME_START, nameY)
                nameY -= nameLineHeight
            }

            // A blank quantity is drawn as an empty string, so nothing shows in that cell.
            val qte = if (line.quantity.isBlank()) "" else line.quantity
            val unit = OrdonnanceMoney.format(line.priceDouble)
            val total = OrdonnanceMoney.format(line.lineTotal)

            drawText(
                stream,
                font,
                qte,
                fontSize,
                centeredX(line.quantity, font, fontSize, COL_QTE_START, COL_QTE_END),
                baseline
            )
            drawText(
                stream,
                font,
                unit,
                fontSize,
                rightX(unit, font, fontSize, COL_UNIT_END),
                baseline
            )
            drawText(
                stream,
                font,
                total,
                fontSize,
                rightX(total, font, fontSize, COL_TOTAL_END),
                baseline
            )
        }
    }

    /**
     * Unlike the name and phone, the total is always drawn, even when it is zero. Its band starts
     * 698.5 points from the top, giving a baseline of 841.92 - (698.5 + 18.5 + 3.96) = 120.96.
     */
    private fun drawTotal(stream: PDPageContentStream, font: PDFont, total: Double) {
        val text = OrdonnanceMoney.format(total)
        val fontSize = 11f
        // Ligne « Total »
        val baseline = rowBaseline(698.5f, fontSize)
        drawText(stream, font, text, fontSize, rightX(text, font, fontSize, COL_TOTAL_END), baseline)
    }

    /**
     * The name is a single line. If it is wider than 275 points, it is cut and ends with "...".
     */
    private fun drawNom(stream: PDPageContentStream, font: PDFont, name: String) {
        if (name.isBlank()) return
        val fontSize = 11f
        val baseline = labelBaseline(NOM_TEL_TOP, NOM_TEL_BOTTOM, fontSize)
        val maxW = NOM_X_END - NOM_X_START
        val line = truncateToWidth(font, name, fontSize, maxW)
        drawText(stream, font, line, fontSize, NOM_X_START, baseline)
    }

    /**
     * The phone is also a single line, cut to fit 172 points.
     */
    private fun drawTel(stream: PDPageContentStream, font: PDFont, phone: String) {
        if (phone.isBlank()) return
        val fontSize = 11f
        val baseline = labelBaseline(NOM_TEL_TOP, NOM_TEL_BOTTOM, fontSize)
        val maxW = TEL_X_END - TEL_X_START
        val line = truncateToWidth(font, phone, fontSize, maxW)
        drawText(stream, font, line, fontSize, TEL_X_START, baseline)
    }

    /**
     * Measuring the width first is a test of whether the font can encode the text. If it throws,
     * every character outside ASCII and the range À to ÿ becomes '?' before showText is called.
     */
    private fun drawText(
        stream: PDPageContentStream,
        font: PDFont,
        text: String,
        fontSize: Float,
        x: Float,
        baselineY: Float
    ) {
        var safe = pdfSafe(text)
        try {
            font.getStringWidth(safe)
        } catch (_: Throwable) {
            safe = safe.replace(Regex("[^\\x00-\\x7FÀ-ÿ]"), "?")
        }
        // Each call opens and closes its own text object. The offset is therefore absolute on the
        // page rather than relative to the previous text.
        stream.beginText()
        stream.setFont(font, fontSize)
        // A gray value of 0 sets the fill colour to black.
        stream.setNonStrokingColor(0f)
        stream.newLineAtOffset(x, baselineY)
        stream.showText(safe)
        stream.endText()
    }

    /**
     * Normalise le texte saisi par l'utilisateur pour le PDF : tirets longs,
     * guillemets typographiques et espaces exotiques sont remplacés par leurs
     * équivalents ASCII.
     */
    private fun pdfSafe(text: String): String {
        // Each input character maps to exactly one output character, so the length never changes.
        // This means '…' becomes a single '.', and tabs and line breaks become spaces, so showText
        // always gets a single line.
        val sb = StringBuilder(text.length)
        for (c in text) {
            sb.append(
                when (c) {
                    // Tirets typographiques -> tiret simple ASCII
                    '‒', '–', '—', '―', '−' -> '-'
                    // Points de suspension -> points ASCII
                    '…' -> '.'
                    // Guillemets typographiques -> guillemets droits ASCII
                    '\u2018', '\u2019', '\u00B4', '`' -> '\''
                    '\u201C', '\u201D', '\u00AB', '\u00BB' -> '"'
                    // Espaces exotiques -> espace normal
                    '\u00A0', '\u202F', '\u200B',
                    '\t', '\n', '\r', '\u000B', '\u000C' -> ' '
                    in '\u2007'..'\u200A' -> ' '
                    // Tout le reste (accents latins, etc.) est conservé
                    else -> c
                }
            )
        }
        return sb.toString()
    }

    /**
     * Font widths are in thousandths of an em, so the result is scaled by fontSize / 1000. For
     * example, 500 units at 10 pt give 5 points. If even the '?' version cannot be measured, each
     * character counts as 500 units.
     */
    private fun textWidth(font: PDFont, text: String, fontSize: Float): Float {
        // Sécurité : si le texte contient des caractères que la police ne sait pas mesurer,
        // on replie sur '?' pour ne jamais faire échouer la génération du PDF.
        val safe = pdfSafe(text)
        val w = try {
            font.getStringWidth(safe)
        } catch (_: Throwable) {
            val replaced = safe.replace(Regex("[^\\x00-\\x7FÀ-ÿ]"), "?")
            try {
                font.getStringWidth(replaced)
            } catch (_: Throwable) {
                safe.length * 500f // largeur approximative (demi-cadratin) en dernier recours
            }
        }
        return w / 1000f * fontSize
    }

    /**
     * The text's midpoint is placed on the column's midpoint. For the quantity column, that
     * midpoint is (315.6 + 364.1) / 2 = 339.85.
     */
    private fun centeredX(text: String, font: PDFont, fontSize: Float, left: Float, right: Float): Float {
        val w = textWidth(font, text, fontSize)
        return (left + right) / 2f - w / 2f
    }

    /**
     * For example, a total 30 points wide ends at 559.6 - 7 - 30 = 522.6.
     */
    private fun rightX(text: String, font: PDFont, fontSize: Float, right: Float): Float {
        val w = textWidth(font, text, fontSize)
        return right - CELL_PAD - w
    }

    /** Coupe le texte en lignes (max [maxLines]) sans dépasser [maxWidth]. */
    private fun wrapToLines(
        font: PDFont,
        text: String,
        fontSize: Float,
        maxWidth: Float,
        maxLines: Int
    ): List<String> {
        // Blank text gives an empty list, so the caller draws nothing.
        val safe = pdfSafe(text)
        if (safe.isBlank()) return emptyList()
        // The lines are filled greedily, word by word. A single word wider than maxWidth becomes
        // its own line and is then cut with "..." by flushCurrent.
        val words = safe.trim().split(Regex("\\s+"))
        val result = mutableListOf<String>()
        val current = StringBuilder()

        fun flushCurrent() {
            if (current.isNotEmpty()) {
                result.add(truncateToWidth(font, current.toString(), fontSize, maxWidth))
                current.clear()
            }
        }

        for (word in words) {
            val candidate = if (current.isEmpty()) word else "${current} $word"
            if (textWidth(font, candidate, fontSize) <= maxWidth) {
                if (current.isEmpty()) current.append(word) else current.append(" ").append(word)
            } else {
                // When a word does not fit, the current line is closed and the word starts the
                // next line.
                flushCurrent()
                current.append(word)
            }
        }
        flushCurrent()
        // Les lignes au-delà de maxLines sont écartées
        return result.take(maxLines)
    }

    /**
     * Characters are removed from the end, along with any trailing whitespace, until the text plus
     * "..." fits. If nothing fits, "..." alone is returned, even when it is wider than maxWidth.
     */
    private fun truncateToWidth(font: PDFont, text: String, fontSize: Float, maxWidth: Float): String {
        val safe = pdfSafe(text)
        if (textWidth(font, safe, fontSize) <= maxWidth) return safe
        var s = safe.dropLast(1).trimEnd()
        while (s.isNotEmpty() && textWidth(font, "$s...", fontSize) > maxWidth) {
            s = s.dropLast(1).trimEnd()
        }
        return "$s..."
    }

    /**
     * Each path is tried in order. A missing asset or a load failure moves on to the next path.
     * The first font that loads is embedded in doc, and null means none loaded.
     */
    private fun loadFirstFont(
        context: Context,
        doc: PDDocument,
        vararg assetPaths: String
    ): PDFont? {
        for (path in assetPaths) {
            val input = runCatching { context.assets.open(path) }.getOrNull() ?: continue
            val font = runCatching {
                // use closes the asset stream whether the load succeeds or fails.
                input.use { stream -> PDType0Font.load(doc, stream) }
            }.getOrNull()
            if (font != null) return font
        }
        return null
    }

    /** Baseline pour une ligne de libellé (Objectif, NOM, TEL). */
    private fun labelBaseline(labelTop: Float, labelBottom: Float, fontSize: Float): Float {
        val center = (labelTop + labelBottom) / 2f
        val baselineFromTop = center + fontSize * FONT_CENTER_FACTOR
        return PAGE_HEIGHT - baselineFromTop
    }

    /** Baseline pour une ligne du tableau produits. */
    private fun rowBaseline(rowTopFromPageTop: Float, fontSize: Float): Float {
        // The row tops are about 37 points apart, so half a row is 18.5 points. This places the
        // text near the centre of each row.
        val rowHalfBand = 18.5f // demi-hauteur d'une ligne du tableau
        val baselineFromTop = rowTopFromPageTop + rowHalfBand + fontSize * FONT_CENTER_FACTOR
        return PAGE_HEIGHT - baselineFromTop
    }
}
