package com.talvizo.data.content

import android.graphics.RectF
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionGoTo
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionURI
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination
import java.io.File

/**
 * Extrait les liens (URL cliquables + renvois internes vers une page) de chaque page
 * d'un PDF, avec leur position en coordonnées d'AFFICHAGE (page déjà pivotée).
 */
object PdfLinkExtractor {

    /**
     * Keys are 0-based page indexes; pages with no usable link are left out, so an empty map means
     * no links.
     */
    fun extract(file: File): Map<Int, List<PdfLinkTarget>> {
        val result = LinkedHashMap<Int, List<PdfLinkTarget>>()
        PDDocument.load(file).use { doc ->
            val pages = (0 until doc.numberOfPages).map { doc.getPage(it) }
            pages.forEachIndexed { idx, page ->
                // Dimensions de la mediaBox en points PDF, pas en pixels après rendu.
                val mbW = page.mediaBox.width
                val mbH = page.mediaBox.height
                val rot = page.rotation
                val targets = mutableListOf<PdfLinkTarget>()
                for (annotation in page.annotations) {
                    if (annotation !is PDAnnotationLink) continue
                    val r = annotation.rectangle ?: continue
                    val displayRect = mapToDisplay(
                        r.lowerLeftX, r.lowerLeftY, r.upperRightX, r.upperRightY,
                        mbW, mbH, rot
                    ) ?: continue

                    val uriStr = (annotation.action as? PDActionURI)?.uri
                    // A GoTo action's destination wins; the annotation's own destination is used
                    // only when the action is not GoTo.
                    val destPage = if (annotation.action is PDActionGoTo) {
                        val goto = annotation.action as PDActionGoTo
                        resolvePage(goto.destination, pages)
                    } else {
                        resolvePage(annotation.destination, pages)
                    }

                    // Links that are neither a URI nor resolvable to a page are dropped.
                    if (uriStr != null || destPage != null) {
                        targets.add(PdfLinkTarget(displayRect, uriStr, destPage))
                    }
                }
                if (targets.isNotEmpty()) result[idx] = targets
            }
        }
        return result
    }

    // On cherche d'abord la PDPage de destination dans la liste en mémoire par identité
    // de référence, puis on se rabat sur le numéro de page de la destination.
    private fun resolvePage(dest: PDDestination?, pages: List<PDPage>): Int? {
        if (dest !is PDPageDestination) return null
        // La lecture de dest.page ou dest.pageNumber peut lever une exception :
        // on la capture pour tomber en repli.
        val pdPage = try { dest.page } catch (_: Exception) { null }
        if (pdPage != null) {
            val idx = pages.indexOfFirst { it.cosObject === pdPage.cosObject } // même dictionnaire de page (identité)
            if (idx >= 0) return idx
        }
        val num = try { dest.pageNumber } catch (_: Exception) { -1 }
        // A failed read (-1) or an out-of-range number gives null.
        return if (num in pages.indices) num else null
    }

    private fun mapToDisplay(
        x0: Float, y0: Float, x1: Float, y1: Float,
        w: Float, h: Float, rotation: Int
    ): RectF? {
        // PDF y grows upward, so each branch flips to a top-left origin. With rotation 0, h=792,
        // y0=100 and y1=120 give top 672 and bottom 692. The page turns clockwise: at 90 the
        // left edge (x=0) becomes the top, at 270 the right edge does. Any other rotation value
        // drops the link.
        val r = when (rotation) {
            0 -> floatArrayOf(x0, h - y1, x1, h - y0)
            90 -> floatArrayOf(y0, x0, y1, x1)
            180 -> floatArrayOf(w - x1, y0, w - x0, y1)
            270 -> floatArrayOf(h - y1, w - x1, h - y0, w - x0)
            else -> return null
        }
        return RectF(r[0], r[1], r[2], r[3])
    }
}
