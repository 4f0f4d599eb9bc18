// Stand-in for Android's PdfRenderer under Robolectric, which has no implementation of it (the real
// constructor fails in PdfProcessor). Page count and page sizes are read from the PDF with
// pdfbox-android; rendering leaves a blank (white) bitmap. Registered in src/test/resources/robolectric.properties.
package com.talvizo.stubs

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import com.tom_roush.pdfbox.pdmodel.PDDocument
import java.io.FileInputStream
import java.io.IOException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var real: PdfRenderer
    private var input: ParcelFileDescriptor? = null
    /** Page sizes in points, as displayed (rotation applied). */
    internal var sizes: List<Pair<Int, Int>> = emptyList()
    internal var openPage: Int? = null

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        // PdfRenderer reads the whole file from its start, whatever the descriptor's position.
        val stream = FileInputStream(input.fileDescriptor)
        stream.channel.position(0)
        val bytes = stream.readBytes()
        sizes = try {
            PDDocument.load(bytes).use { doc ->
                doc.pages.map { page ->
                    val w = page.mediaBox.width.toInt()
                    val h = page.mediaBox.height.toInt()
                    if (page.rotation % 180 == 0) w to h else h to w
                }
            }
        } catch (e: Exception) {
            throw IOException("not a PDF file", e)
        }
        this.input = input
    }

    @Implementation
    protected fun getPageCount(): Int {
        check(input != null) { "Already closed" }
        return sizes.size
    }

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page {
        check(input != null) { "Already closed" }
        check(openPage == null) { "Current page not closed" }
        require(index in sizes.indices) { "Invalid page index" }
        openPage = index
        return ReflectionHelpers.callConstructor(
            PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, real),
            ClassParameter.from(Int::class.javaPrimitiveType, index),
        )
    }

    @Implementation
    protected fun close() {
        check(input != null) { "Already closed" }
        check(openPage == null) { "Current page not closed" }
        input?.close()
        input = null
    }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private lateinit var renderer: ShadowPdfRenderer
    private var index = 0
    private var open = true

    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        this.renderer = Shadow.extract(renderer)
        this.index = index
    }

    @Implementation
    protected fun getIndex(): Int = index

    @Implementation
    protected fun getWidth(): Int = renderer.sizes[index].first

    @Implementation
    protected fun getHeight(): Int = renderer.sizes[index].second

    /**
     * Unlike the platform's Page.render, which throws IllegalArgumentException for a bitmap that
     * is not ARGB_8888, a transform that is not affine or an unknown render mode, this stub checks
     * none of these and ignores destClip, transform and renderMode.
     */
    @Implementation
    protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        check(open) { "Already closed" }
        destination.eraseColor(Color.WHITE)
    }

    @Implementation
    protected fun close() {
        check(open) { "Already closed" }
        open = false
        renderer.openPage = null
    }
}
