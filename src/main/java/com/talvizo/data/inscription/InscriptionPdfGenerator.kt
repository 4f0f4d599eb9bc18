/*
 * Fills a bundled PDF registration form with the values of an InscriptionDraft and returns the
 * saved document as bytes. generate loads the template on the IO dispatcher and registers fonts in
 * the form's default resources through ensureFillFont. fillForm then writes each draft value into
 * a named AcroForm field through setText and checkBox. The fonts must be registered first, because
 * setText rewrites each field's appearance to refer to one of them by name. Any failure is caught
 * along the way, so callers receive null rather than an exception.
 */
package com.talvizo.data.inscription

import android.content.Context
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDResources
import com.tom_roush.pdfbox.pdmodel.font.PDFont
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDAcroForm
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDCheckBox
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDTextField
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object InscriptionPdfGenerator {

    private const val TEMPLATE_ASSET = "formulaire_inscription.pdf"

    private const val CUSTOM_FONT_ASSET = "fonts/AgrandirNarrow-Bold.ttf"

    private const val DEFAULT_FONT_ASSET = "fonts/ArchivoNarrow-Bold.ttf"

    /**
     * Name under which the loaded TrueType font is put into the form's default resources; the
     * fields' appearance strings point to it.
     */
    private const val FONT_REF = "NbFo"

    /**
     * Returns null when the template has no AcroForm or when any step throws, because runCatching
     * turns the exception into null.
     */
    suspend fun generate(context: Context, draft: InscriptionDraft): ByteArray? = runCatching {
        withContext(Dispatchers.IO) {
            val doc = context.assets.open(TEMPLATE_ASSET).use { PDDocument.load(it) }
            doc.use {
                // The early return still passes through doc.use, so the document is closed on this
                // path too.
                val acroForm: PDAcroForm = doc.documentCatalog.acroForm ?: return@withContext null
                val fillFont = ensureFillFont(context, doc, acroForm)
                fillForm(acroForm, draft, fillFont)
                acroForm.needAppearances = true
                // If refreshing the appearances fails, the bytes are still produced, and
                // needAppearances leaves the viewer to draw the fields.
                runCatching { acroForm.refreshAppearances() }
                val out = ByteArrayOutputStream()
                doc.save(out)
                out.toByteArray()
            }
        }
    }.getOrNull()

    private fun fillForm(acroForm: PDAcroForm, draft: InscriptionDraft, fillFont: PDFont?) {
        // Falls back to the Helvetica Bold name that ensureFillFont always tries to register, so
        // every field names some font.
        val fontRef = if (fillFont != null) FONT_REF else "HeBo"

        // Cases à cocher
        checkBox(acroForm, "Check Box9", draft.dejaInscrit == true)
        // A null dejaInscrit leaves both boxes unchecked.
        checkBox(acroForm, "Check Box10", draft.dejaInscrit == false)

        // PARTIE A — ID NeoLife, données client, partenaire
        setText(acroForm, "o didentité NeoLife est", draft.idNeoLife, fontRef, 10)
        setText(acroForm, "Ceci sert daccusé de réception du versement de la somme de", draft.prixKitClean, fontRef)
        setText(acroForm, "Kit Code 1009 français", draft.nom, fontRef, 21)
        setText(acroForm, "undefined", draft.prenoms, fontRef, 21)
        setText(acroForm, "undefined_2", draft.nomPartenaire, fontRef, 21)

        // Adresse postale
        setText(acroForm, "undefined_3", draft
            .adressePostale, fontRef, 21)
        // The last argument caps the text, so a country name longer than 12 characters is cut to
        // its first 12.
        setText(acroForm, "undefined_5", draft.paysNom(draft.premierPays), fontRef, 12)
        setText(acroForm, "Code Zone", draft.premierCodeZone, fontRef, 5)

        // Adresse physique
        setText(acroForm, "undefined_6", draft.premiereAdressePhysique, fontRef, 21)
        setText(acroForm, "undefined_8", draft.paysNom(draft.deuxiemePays), fontRef, 12)
        setText(acroForm, "Code Zone_2", draft.deuxiemeCodeZone, fontRef, 5)

        // Pièce d'identité (passeport ou CNI)
        setText(acroForm, "No de passeport  No id CNI", draft.passeportCni, fontRef, 21)

        // Contact
        setText(acroForm, "undefined_9", draft.email, fontRef, 21)
        setText(acroForm, "undefined_10", draft.tel1, fontRef, 11)
        setText(acroForm, "Code", draft.tel1CodeZone, fontRef, 8)
        setText(acroForm, "undefined_11", draft.tel2, fontRef, 11)
        setText(acroForm, "Code_2", draft.tel2CodeZone, fontRef, 8)
        setText(acroForm, "naissance", draft.tel3, fontRef, 11)
        // The field takes the birth date without separators.
        setText(acroForm, "Text8", dateNaissanceDdmmyyyy(draft.dateNaissance), fontRef, 8)

        // Livraison
        setText(acroForm, "undefined_12", draft.adresseLivraison, fontRef, 21)
        setText(acroForm, "Code Zone_3", draft.codeZoneLivraison, fontRef, 5)

        // PARTIE B — Sponsor
        setText(acroForm, "undefined_14", draft.sponsorIdNeoLife, fontRef, 10)
        setText(acroForm, "No équipe", draft.sponsorNumeroEquipe, fontRef, 8)
        setText(acroForm, "undefined_15", draft.sponsorNom, fontRef, 21)
        setText(acroForm, "undefined_16", draft.sponsorPrenoms, fontRef, 21)
        setText(acroForm, "COORDONNÉES BANCAIRES", draft.paysNom(draft.sponsorPays), fontRef, 21)

        // PARTIE C — Coordonnées bancaires
        setText(acroForm, "Compte", draft.banqueNom, fontRef, 21)
        setText(acroForm, "No de compte bancaire", draft.banqueNumeroCompte, fontRef, 12)
        // Any other account type, including an empty one, leaves both boxes unchecked.
        checkBox(acroForm, "Check Box16", draft.banqueTypeCompte == "épargne")
        checkBox(acroForm, "Check Box17", draft.banqueTypeCompte == "courant")
        setText(acroForm, "Titulaire du compte bancaire", draft.banqueTitulaire, fontRef, 21)
        setText(acroForm, "undefined_17", draft.banqueCodeAgence, fontRef, 8)
        setText(acroForm, "Nom de lagence", draft.banqueNomAgence, fontRef, 8)
    }

    /**
     * A dd/mm/yyyy string loses its two slashes and keeps its eight digits; longer input is cut to
     * eight characters.
     */
    private fun dateNaissanceDdmmyyyy(ddMmYyyy: String): String =
        ddMmYyyy.replace("/", "").take(8)

    private fun ensureFillFont(context: Context, doc: PDDocument, acroForm: PDAcroForm): PDFont? {
        runCatching {
            // Creates the default resources when the template has none, so the later put has
            // somewhere to register the font.
            val dr = acroForm.defaultResources ?: PDResources().also { acroForm.defaultResources = it }
            dr.put(COSName.getPDFName("HeBo"), PDType1Font.HELVETICA_BOLD)
        }
        return runCatching {
            // Tries the custom font first and the default font second.
            val font = loadFirstFont(context, doc, CUSTOM_FONT_ASSET, DEFAULT_FONT_ASSET)
            if (font != null) {
                acroForm.defaultResources?.put(COSName.getPDFName(FONT_REF), font)
            }
            font
        }.getOrNull()
    }

    /**
     * Returns the first asset that opens and parses as a font. The return inside use leaves the
     * whole function. A missing or broken asset is swallowed, and the loop moves to the next path.
     * The result is null only when every path fails.
     */
    private fun loadFirstFont(context: Context, doc: PDDocument, vararg assetPaths: String): PDFont? {
        for (path in assetPaths) {
            runCatching {
                context.assets.open(path).use { input ->
                    // Embedded whole: the fields' appearances use glyphs a subset would leave out.
                    return PDType0Font.load(doc, input, false)
                }
            }
        }
        return null
    }

    private fun setText(acroForm: PDAcroForm, fieldName: String, value: String, fontRef: String, maxLen: Int? = null) {
        runCatching {
            // An unknown field name, or a field that is not a text field, is skipped without
            // error.
            val field = acroForm.getField(fieldName) as? PDTextField ?: return
            if (field.isRichText) field.isRichText = false
            // Keeps the template's own size where it has one; "/Helv 8 Tf 0 g" gives 8.0, while an
            // auto size of 0 or no size at all gives 10.0.
            val size = fontSize(field.defaultAppearance) ?: 10.0
            // The font must be referenced by the name it is registered under in the default resources
            field.defaultAppearance = "/$fontRef $size Tf 0 g"

            // The appearance has already been rewritten, so a blank value keeps the field's
            // current content but still changes its font.
            if (value.isBlank()) return
            val safeValue = if (maxLen != null) value.take(maxLen) else value
            field.setValue(safeValue)
        }
    }

    private fun fontSize(da: String?): Double? {
        if (da.isNullOrBlank()) return null
        // Only the first number directly followed by Tf is read.
        val raw = Regex("""(\d+(?:\.\d+)?)\s+Tf""").find(da)?.groupValues?.get(1)?.toDoubleOrNull()
        return raw?.takeIf { it > 0 }
    }

    private fun checkBox(acroForm: PDAcroForm, fieldName: String, checked: Boolean) {
        runCatching {
            val field = acroForm.getField(fieldName) as? PDCheckBox ?: return
            // A value the box does not accept throws, and runCatching swallows it, leaving the box
            // as it was.
            if (checked) field.setValue("Yes") else field.setValue("Off")
        }
    }
}
