/*
 * When invoked, runs a coroutine in the supplied scope that checks whether products are loaded and
 * have values, builds an invoice PDF on the IO dispatcher and then tries to open it in a PDF
 * viewer. Every outcome, success or failure, is reported through the shared snackbar host. The
 * Compose state holders are read only at the moment each step runs, so the flow sees the latest
 * product list and display field.
 */
package com.example.sb

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implementing () -> Unit lets an instance be passed wherever a plain click lambda is expected.
 */
class ViewsetingSnackbarAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val snackbarHostState: SnackbarHostState,
    private val isProductsLoaded: MutableState<Boolean>,
    private val productsWithValueCount: MutableState<Int>,
    private val products: MutableState<List<Product>>,
    private val selectedProductDisplayField: MutableState<String>
) : () -> Unit {
    /**
     * Returns at once; all work, including suspending snackbar calls, happens in the launched
     * coroutine.
     */
    override fun invoke() {
        launchSnackbarFlow()
    }

    private fun launchSnackbarFlow() {
        scope.launch {
            if (!isProductsLoaded.value) {
                snackbarHostState.showSnackbar("Будь ласка, завантажте товари спочатку")
                return@launch
            }

            // The precomputed count gates generation: a positive count generates the PDF, zero
            // with a non-empty list names the selected field, and an empty list asks for loading
            // again.
            if (productsWithValueCount.value > 0) {
                val settings = loadSettingsFromFile(context)
                // showSnackbar suspends until the message is dismissed, so it is launched, PDF
                // generation runs while this progress message shows, and it is dismissed after.
                val progress = scope.launch { snackbarHostState.showSnackbar("Створення накладної...") }

                // A null Uri from generation is treated as failure below.
                val pdfUri: Uri? = withContext(Dispatchers.IO) {
                    generateInvoicePdf(
                        context,
                        settings,
                        products.value,
                        selectedProductDisplayField.value
                    )
                }
                progress.cancel()

                if (pdfUri == null) {
                    // The count is recomputed from the current list and field to tell "nothing to
                    // invoice" (count 0) from a real generation error (count of 1 or more), which
                    // points the user to the logs.
                    if (countProductsWithFieldValue(
                            products.value, selectedProductDisplayField.value
                        ) == 0
                    ) {
                        snackbarHostState.showSnackbar(
                            "Немає товарів зі значенням у полі '${selectedProductDisplayField.value.uppercase()}' для створення накладної"
                        )
                    } else {
                        snackbarHostState.showSnackbar("Помилка створення накладної. Перевірте логи.")
                    }
                } else {
                    try {
                        // Check that some app can open the PDF before launching the viewer
                        val checkIntent = Intent(Intent.ACTION_VIEW).apply {
                            setDataAndType(pdfUri, "application/pdf")
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        // The intent exists only for this check; a null result means no installed
                        // activity handles application/pdf, so the viewer is not launched.
                        if (checkIntent.resolveActivity(context.packageManager) != null) {
                            launchPdfViewerIntent(context, pdfUri)
                            snackbarHostState.showSnackbar("Накладна створена та відкривається")
                        } else {
                            snackbarHostState.showSnackbar("Немає програми для відкриття PDF")
                            Log.e("Viewseting", "Немає програми для відкриття PDF")
                        }
                    } catch (e: Exception) {
                        // Failures while resolving or launching the viewer are logged with the
                        // stack trace and reported, so the exception does not end the coroutine.
                        Log.e("Viewseting", "Помилка при спробі відкриття PDF: ${e.message}", e)
                        snackbarHostState.showSnackbar("Помилка при відкритті PDF")
                    }
                }
            } else if (products.value.isNotEmpty()) {
                snackbarHostState.showSnackbar(
                    "Немає товарів зі значенням у полі '${selectedProductDisplayField.value.uppercase()}' для створення накладної"
                )
            } else {
                snackbarHostState.showSnackbar("Будь ласка, завантажте товари спочатку")
            }
        }
    }
}
