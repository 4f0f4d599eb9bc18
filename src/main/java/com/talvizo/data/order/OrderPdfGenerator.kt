package com.talvizo.data.order

import android.content.Context
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.PDResources
import com.tom_roush.pdfbox.pdmodel.font.PDFont
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDAcroForm
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDTextField
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.text.NumberFormat
import java.util.Locale

/**
 * Remplit le bon de commande à partir du template PDF (champs AcroForm), puis y dessine le
 * NUMÉRO ID du distributeur et, si elle est renseignée, la référence de paiement.
 *
 * Appelé depuis une coroutine ; le travail tourne sur `Dispatchers.IO`.
 */
object OrderPdfGenerator {

    /** Template PDF du bon de commande, lu dans les assets. */
    private const val TEMPLATE_ASSET = "bon_de_commande_wa.pdf"

    /** Police de remplissage préférée. */
    private const val CUSTOM_FONT_ASSET = "fonts/AgrandirNarrow-Bold.ttf"

    /** Police de repli si la première ne se charge pas. */
    private const val DEFAULT_FONT_ASSET = "fonts/ArchivoNarrow-Bold.ttf"

    /** Nom de ressource de la police de remplissage dans le /DR du formulaire. */
    private const val FONT_REF = "NbFo"

    /** Champ du NUMÉRO ID — sa géométrie sert au dessin des cellules. */
    private const val ID_FIELD = "NUMÉRO ID NEOLIFE"

    /** Nombre de cellules du NUMÉRO ID. */
    private const val ID_MAX_CELLS = 9

    /**
     * French grouping with no decimals. Example: 12500.6 is rounded and formatted as "12 501" with
     * the locale's grouping separator. A new formatter on each read: NumberFormat is not
     * thread-safe and documents are generated on the IO pool.
     */
    private val numberFormat: NumberFormat get() = NumberFormat.getInstance(Locale.FRENCH).apply {
        minimumFractionDigits = 0
        maximumFractionDigits = 0
    }

    /** Génère le bon de commande rempli. */
    suspend fun generate(context: Context, order: OrderDraft): ByteArray? = try {
        withContext(Dispatchers.IO) {
            val template = try {
                context.assets.open(TEMPLATE_ASSET)
            } catch (error: Throwable) {
                OrderTrace.fail("DOC_TEMPLATE", error) { "asset $TEMPLATE_ASSET introuvable" }
                // A missing template yields null, with no exception raised.
                return@withContext null
            }
            // use() closes the asset stream once the document is loaded. The document itself is
            // closed in finally, even on an early return.
            val document = template.use { PDDocument.load(it) }
            try {
                val acroForm = document.documentCatalog.acroForm ?: run {
                    OrderTrace.fail("DOC_ACROFORM") {
                        "le template $TEMPLATE_ASSET ne contient aucun formulaire remplissable"
                    }
                    return@withContext null
                }

                val fillFont = ensureFillFont(context, document, acroForm)
                fillForm(acroForm, order, fillFont)
                drawDistributorId(document, acroForm, order.fullId, fillFont)
                if (order.paymentRef.isNotBlank()) drawPaymentRef(document, order.paymentRef, fillFont)

                // Les lecteurs régénèrent les apparences ; on tente aussi de les produire nous-mêmes.
                acroForm.needAppearances = true
                // NeedAppearances is already set, so a failed refresh still leaves readers to
                // build the appearances.
                try {
                    acroForm.refreshAppearances()
                } catch (_: Throwable) { /* NeedAppearances reste posé */ }

                // The document must be saved before the close in finally.
                val saved = ByteArrayOutputStream()
                document.save(saved)
                val output = saved.toByteArray()
                OrderTrace.step("DOC_FILLED") {
                    "champs remplis, lignes=${order.lines.size.coerceAtMost(20)}, " +
                        "policePerso=${fillFont != null}, réfPaiementDessinée=${order.paymentRef.isNotBlank()}"
                }
                output
            } finally {
                document.close()
            }
        }
    } catch (error: Throwable) {
        // Exception inattendue pendant le remplissage : aucun PDF n'est produit.
        OrderTrace.fail("DOCUMENT_GENERATED", error) { "exception inattendue pendant le remplissage du template" }
        null
    }

    // --- Remplissage du formulaire --------------------------------------------------------

    internal fun fillForm(acroForm: PDAcroForm, order: OrderDraft, fillFont: PDFont?) {
        val suffix = order.activeCurrency.pdfSuffix
        // Police de remplissage si elle a été chargée, sinon Helvetica-Bold.
        val fontRef = if (fillFont != null) FONT_REF else "HeBo"

        // Date jj/mm/aaaa répartie sur trois champs.
        val dateParts = order.date.split("/")
        // Any other date shape leaves the three date fields untouched.
        if (dateParts.size == 3) {
            setText(acroForm, "DAY", dateParts[0], fontRef, forceSize = 11.0)
            setText(acroForm, "MONTH", dateParts[1], fontRef, forceSize = 11.0)
            setText(acroForm, "YEAR", dateParts[2], fontRef, forceSize = 11.0)
        }

        setText(acroForm, "NOM", order.name, fontRef, forceSize = 11.0)

        setText(acroForm, "TÉLÉPHONE NO", order.phone, fontRef, forceSize = 11.0)
        // Leading zeros are stripped, so "0033" becomes "33". With no country, the field gets an
        // empty string.
        val countryCode = order.country?.code?.let { Regex("^0+").replaceFirst(it.trim(), "") } ?: ""
        setText(acroForm, "CODE PAYS", countryCode, fontRef, forceSize = 11.0)

        setText(
            acroForm,
            "POUR COLLECTE/LIVRAISON",
            // 1 = collecte, 2 = livraison.
            if (order.deliveryMode == DeliveryMode.COLLECTE) "1" else "2",
            fontRef,
            forceSize = 11.0,
        )

        // Blank lines are skipped, and any line after the fourth is not written.
        val addressLines = order.address.split("\n").map { it.trim() }.filter { it.isNotBlank() }
        // When every line is blank, the raw address goes into the first field.
        setText(acroForm, "ADRESSE DE LIVRAISON", addressLines.getOrNull(0) ?: order.address, fontRef, forceSize = 11.0)
        setText(acroForm, "ADRESSE DE LIVRAISON2", addressLines.getOrNull(1) ?: "", fontRef, forceSize = 11.0)
        setText(acroForm, "ADRESSE DE LIVRAISON3", addressLines.getOrNull(2) ?: "", fontRef, forceSize = 11.0)
        setText(acroForm, "ADRESSE DE LIVRAISON4", addressLines.getOrNull(3) ?: "", fontRef, forceSize = 11.0)

        setText(acroForm, "CODE ZONE", order.zoneCode, fontRef, forceSize = 11.0)

        // Lignes produits : 20 rangées au plus.
        val lineCount = order.lines.size.coerceAtMost(20)
        // Lines beyond the twentieth do not appear on the form. The trace reports the same capped
        // count.
        for (i in 0 until lineCount) {
            val line = order.lines[i]
            val row = i + 1
            setText(acroForm, "DescriptionRow$row", line.productName, fontRef)
            setText(acroForm, "CodeRow$row", line.productCode, fontRef)
            setText(acroForm, "QuantityRow$row", line.quantity, fontRef)
            setText(acroForm, "PVRow$row", line.linePv.toString(), fontRef)
            setText(acroForm, "Distributor PriceRow$row", "${formatNumber(line.lineTotal)} $suffix", fontRef, centered = true)
        }

        // Rangée 21 = totaux.
        setText(acroForm, "BVRow21", "", fontRef)
        setText(acroForm, "PVRow21", order.pvTotal.toString(), fontRef)
        setText(acroForm, "Distributor PriceRow21", "${formatNumber(order.orderTotal)} $suffix", fontRef, centered = true)

        // Paiement : code du mode choisi.
        setText(acroForm, "MODE DE PAIEMENT", order.paymentMode?.code.orEmpty(), fontRef, forceSize = 11.0)
    }

    /**
     * Dessine le NUMÉRO ID caractère par caractère, chacun centré dans l'une des cellules du
     * champ « NUMÉRO ID NEOLIFE ». En cas d'échec, le numéro sans tirets est écrit dans le champ.
     */
    internal fun drawDistributorId(doc: PDDocument, acroForm: PDAcroForm, fullId: String, fillFont: PDFont?) {
        try {
            // At most 9 cells are drawn, and any further characters are dropped. Leading zeros are
            // already stripped by idTokens.
            val tokens = idTokens(fullId).take(ID_MAX_CELLS)
            if (tokens.isEmpty()) return
            val marker = acroForm.getField(ID_FIELD) as? PDTextField ?: return
            val widget = marker.widgets.firstOrNull() ?: return
            val rect = widget.rectangle ?: return
            val font = fillFont ?: PDType1Font.HELVETICA_BOLD
            // The size comes from the field's DA, else 10pt.
            val fontSize = fontSize(marker.defaultAppearance)?.toFloat() ?: 10f
            val cellWidth = rect.width / ID_MAX_CELLS
            // The 0.72 factor approximates cap height as a share of the font size, so the glyphs
            // sit vertically centred in the field. Example: height 20, size 10 gives a baseline at
            // lowerLeftY + (20 − 7.2) / 2 = lowerLeftY + 6.4.
            val baselineY = rect.lowerLeftY + (rect.height - fontSize * 0.72f) / 2f
            val page = doc.getPage(0)
            // APPEND draws over the existing page content. Resetting the graphics context stops
            // earlier transforms from shifting these coordinates.
            PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true).use { content ->
                tokens.forEachIndexed { index, token ->
                    // Les deux premières cellules prennent la police de remplissage, les suivantes Helvetica-Bold.
                    val tokenFont = if (index < 2) font else PDType1Font.HELVETICA_BOLD
                    // Glyph widths are in thousandths of an em. Example: 556 units at 10pt gives
                    // 5.56pt.
                    val textWidth = tokenFont.getStringWidth(token) / 1000f * fontSize
                    // Each token is centred on the middle of its own cell. Example: a 180pt-wide
                    // field gives 20pt cells, so index 2 is centred 50pt from the left edge, minus
                    // half the text width.
                    val x = rect.lowerLeftX + (index + 0.5f) * cellWidth - textWidth / 2f
                    content.beginText()
                    content.setFont(tokenFont, fontSize)
                    content.setNonStrokingColor(0f)
                    content.newLineAtOffset(x, baselineY)
                    content.showText(token)
                    content.endText()
                }
            }
        } catch (error: Throwable) {
            // Repli : le numéro nu vaut mieux qu'une cellule vide.
            try {
                // The fallback strips leading zeros, removes dashes and keeps 9 characters.
                // Example: "00123-45" becomes "12345".
                val digits = fullId.trim().replace(Regex("^0+"), "").replace("-", "").take(ID_MAX_CELLS)
                setText(acroForm, ID_FIELD, digits, "HeBo")
            } catch (_: Throwable) {
            }
        }
    }

    /** Jetons du NUMÉRO ID : un caractère par cellule, chaque tiret collé au caractère qui le précède. */
    private fun idTokens(fullId: String): List<String> = buildList {
        for (char in fullId.trim().replace(Regex("^0+"), "")) {
            if (char == '-' && isNotEmpty()) {
                // The dash takes no cell of its own. Example: "12-345" gives ["1", "2-", "3", "4",
                // "5"]. A dash that comes first, while the list is still empty, does get its own
                // cell.
                this[size - 1] = this[size - 1] + char // le tiret rejoint le jeton précédent
            } else {
                add(char.toString())
            }
        }
    }

    /**
     * Dessine « RÉF. PAIEMENT : » suivi des chiffres de la référence, chacun centré dans une
     * case de 15pt, le tout aligné à 40pt du bord droit de la page, à y = 728.
     */
    internal fun drawPaymentRef(doc: PDDocument, reference: String, fillFont: PDFont?) {
        try {
        val page = doc.getPage(0)
        val fontSize = 11f
        // This is a fixed position in PDF points, measured from the bottom of the first page.
        val topY = 728f
        val font = fillFont ?: PDType1Font.HELVETICA_BOLD
        // Non-digit characters are dropped. With no digits left, nothing is drawn.
        val digits = reference.filter { it.isDigit() }
        if (digits.isEmpty()) return
        val prefix = "RÉF. PAIEMENT :"
        val prefixWidth = font.getStringWidth(prefix + " ") / 1000f * fontSize
        // The last 15pt box ends 40pt from the right edge. Example: page width 595 and 6 digits
        // put the prefix at 595 − 40 − 90 − prefixWidth.
        val xPrefix = page.mediaBox.width - 40f - (digits.length * 15f + prefixWidth)

        val content = PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true)
        content.beginText()
        content.setFont(font, fontSize)
        content.setNonStrokingColor(0f)
        content.newLineAtOffset(xPrefix, topY)
        content.showText(prefix)
        content.endText()
        // Glyphes centrés chacun dans une case de 15pt.
        var segX = xPrefix + prefixWidth
        for (ch in digits) {
            val gw = font.getStringWidth(ch.toString()) / 1000f * fontSize
            val glyphX = segX + (15f - gw) / 2f
            content.beginText()
            content.setFont(font, fontSize)
            content.setNonStrokingColor(0f)
            content.newLineAtOffset(glyphX, topY)
            content.showText(ch.toString())
            content.endText()
            segX += 15f
        }
        content.close()
        } catch (_: Throwable) {
            // Best-effort : un bon sans la ligne de référence plutôt que pas de bon.
        }
    }

    // --- Police -----------------------------------------------------------------------------

    /**
     * Enregistre Helvetica-Bold (clé `HeBo`) et, si elle se charge, la police de remplissage
     * (clé [FONT_REF]) dans le /DR du formulaire. Renvoie la police chargée, ou null.
     */
    internal fun ensureFillFont(context: Context, doc: PDDocument, acroForm: PDAcroForm): PDFont? {
        try {
            // The /DR is created when missing so that the fonts have somewhere to be registered.
            val dr = acroForm.defaultResources ?: PDResources().also { acroForm.defaultResources = it }
            dr.put(COSName.getPDFName("HeBo"), PDType1Font.HELVETICA_BOLD)
        } catch (_: Throwable) {
        }
        return try {
            // The font goes into /DR only if it loaded. If the block above failed,
            // defaultResources can still be null and the put is skipped.
            loadFirstFont(context, doc, CUSTOM_FONT_ASSET, DEFAULT_FONT_ASSET)
                ?.also { font -> acroForm.defaultResources?.put(COSName.getPDFName(FONT_REF), font) }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Assets are tried in the order given and the first one that loads wins. Returns null when
     * none can be read.
     */
    private fun loadFirstFont(context: Context, doc: PDDocument, vararg assetPaths: String): PDFont? {
        for (assetPath in assetPaths) {
            val stream = try {
                context.assets.open(assetPath)
            } catch (_: Throwable) {
                continue // fichier absent : on tente la suite
            }
            return try {
                // Embedded whole: the fields' appearances use glyphs a subset would leave out.
                stream.use { PDType0Font.load(doc, it, false) }
            } catch (_: Throwable) {
                continue // fichier illisible : on tente la suite
            }
        }
        return null
    }

    // --- Primitives de champ ------------------------------------------------------------------

    /**
     * Renseigne un champ texte : DA réécrit avec la police « [fontRef] » (clé du /DR) et la taille
     * [forceSize], sinon celle du DA d'origine, sinon 10 ; centrage (Q=1) si [centered].
     */
    private fun setText(
        acroForm: PDAcroForm,
        fieldName: String,
        value: String?,
        fontRef: String,
        centered: Boolean = false,
        forceSize: Double? = null,
    ) {
        try {
            val field = acroForm.getField(fieldName) as? PDTextField ?: return
            // Rich text is turned off so the plain value is used.
            if (field.isRichText) field.isRichText = false
            val fontSize = forceSize ?: fontSize(field.defaultAppearance) ?: 10.0
            // The DA names the font by its /DR key, as ensureFillFont registers it.
            // Example: fontRef "HeBo" with size 11.0 gives "/HeBo 11.0 Tf 0 g", in black.
            field.defaultAppearance = "/$fontRef $fontSize Tf 0 g"
            if (centered) {
                try {
                    // Q=1 sets centred quadding for the field.
                    field.cosObject.setInt(COSName.Q, 1)
                } catch (_: Throwable) {
                }
            }
            field.setValue(value)
        } catch (_: Throwable) {
            // Champ absent ou écriture refusée : ignoré.
        }
    }

    /** Taille de police lue dans un DA (`/Helv 9 Tf 0 g`), null si absente ou nulle. */
    private fun fontSize(da: String?): Double? {
        if (da.isNullOrBlank()) return null
        // Takes the first number before Tf: "/Helv 9 Tf 0 g" gives 9.0. A size of 0 (auto size)
        // gives null, so callers fall back.
        val size = Regex("""(\d+(?:\.\d+)?)\s+Tf""").find(da)?.groupValues?.get(1)?.toDoubleOrNull()
        return size?.takeIf { it > 0.0 }
    }

    private fun formatNumber(value: Double): String = numberFormat.format(value)
}
