// Stand-in for Android's native PDF renderer, which Robolectric lacks (test class path only): each
// page is drawn on a bitmap (NATIVE graphics mode) and written as one JPEG image of a plain PDF.
package com.example.sb.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfDocument.Page
import android.graphics.pdf.PdfDocument.PageInfo
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.ByteArrayOutputStream
import java.io.OutputStream

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = ArrayList<Bitmap>()

    // Non-zero, so the real close() releases its CloseGuard.
    @Implementation fun nativeCreateDocument() = 1L

    /**
     * Android's PdfDocument throws if a page is started before the previous one is finished or
     * after close; this stub checks neither.
     */
    @Implementation fun startPage(info: PageInfo): Page {
        val bitmap = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(-1)
        pages += bitmap
        return Page::class.java.getDeclaredConstructor(Canvas::class.java, PageInfo::class.java)
            .apply { isAccessible = true }.newInstance(Canvas(bitmap), info)
    }

    /**
     * Empty here, unlike Android, which throws unless this is the current unfinished page and then
     * ends it.
     */
    @Implementation fun finishPage(page: Page) {}

    // One character is one byte (ISO-8859-1), so string lengths are the byte offsets.
    @Implementation fun writeTo(out: OutputStream) {
        val pdf = StringBuilder("%PDF-1.4\n")
        val offsets = ArrayList<Int>()
        fun addObject(dictionary: String, stream: String? = null) {
            offsets += pdf.length
            val body = stream?.let { "/Length ${it.length}>>stream\n$it\nendstream" } ?: ">>"
            pdf.append("${offsets.size} 0 obj\n<<$dictionary$body\nendobj\n")
        }
        addObject("/Type/Catalog/Pages 2 0 R")
        addObject("/Type/Pages/Count ${pages.size}/Kids[${pages.indices.joinToString(" ") { "${3 * it + 3} 0 R" }}]")
        for (bitmap in pages) with(bitmap) {
            addObject("/Type/Page/Parent 2 0 R/MediaBox[0 0 $width $height]/Contents ${offsets.size + 2} 0 R/Resources<</XObject<</I ${offsets.size + 3} 0 R>>>>")
            addObject("", "$width 0 0 $height 0 0 cm/I Do")
            val jpeg = ByteArrayOutputStream().also { compress(Bitmap.CompressFormat.JPEG, 90, it) }
            addObject("/Subtype/Image/Width $width/Height $height/ColorSpace/DeviceRGB/BitsPerComponent 8/Filter/DCTDecode", jpeg.toString("ISO-8859-1"))
        }
        val xref = pdf.length
        pdf.append("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { pdf.append("%010d 00000 n \n".format(it)) }
        pdf.append("trailer\n<</Size ${offsets.size + 1}/Root 1 0 R>>\nstartxref\n$xref\n%%EOF\n")
        out.write(pdf.toString().toByteArray(Charsets.ISO_8859_1))
    }
}
