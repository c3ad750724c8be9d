/*
 * Builds a PDF invoice of the picked products and opens it in another app. generateInvoicePdf
 * filters with the same rule as countProductsWithFieldValue, so a count of zero means it returns
 * null. Otherwise it overwrites invoice.pdf in the app's files folder and returns a FileProvider
 * Uri, which launchPdfViewerIntent sends to a viewer with read permission.
 */
package com.example.sb

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// The invoice includes the picked products that have a value in the field.
private fun Product.isIncluded(field: String) = quantity > 0 && !fields[field].isNullOrBlank()

fun countProductsWithFieldValue(products: List<Product>, field: String): Int =
    products.count { it.isIncluded(field) }

// Returns the content Uri of invoice.pdf; null when nothing is included or on an error.
fun generateInvoicePdf(context: Context, settings: SettingsData, products: List<Product>, field: String): Uri? {
    val included = products.filter { it.isIncluded(field) }
    if (included.isEmpty()) return null
    val date = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date())
    // Five header lines, the last blank, then one numbered line per product; two products make 7
    // lines, all on page 1.
    val lines = listOf("Накладна", "Компанія: ${settings.companyName}", "Агент: ${settings.agentName}", "Дата: $date", "") +
        included.mapIndexed { index, product -> "${index + 1}. ${product.fields[field]} — ${product.quantity}" }
    val document = PdfDocument()
    val paint = Paint().apply { textSize = 14f }
    return try {
        // 39 lines, 20 points apart, fill an A4 page between margins of 40 points.
        lines.chunked(39).forEachIndexed { index, pageLines ->
            val page = document.startPage(PdfDocument.PageInfo.Builder(595, 842, index + 1).create())
            pageLines.forEachIndexed { row, line -> page.canvas.drawText(line, 40f, 40f + 20 * row, paint) }
            document.finishPage(page)
        }
        val file = File(context.filesDir, "invoice.pdf")
        file.outputStream().use { document.writeTo(it) }
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    } catch (e: Exception) {
        Log.e("Viewseting", "Помилка створення PDF: ${e.message}", e)
        null
    } finally {
        // Runs after the Uri or null is chosen, on success and failure alike.
        document.close()
    }
}

fun launchPdfViewerIntent(context: Context, uri: Uri) {
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/pdf")
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
}
