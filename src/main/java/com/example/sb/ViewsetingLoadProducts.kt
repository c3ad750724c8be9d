/*
 * Launches a coroutine that downloads product JSON from the configured URL, saves it to a file,
 * and then reloads the product list from that file into shared state. A blank URL or a null
 * download result stops early with a snackbar and leaves the products and the loaded flag
 * unchanged.
 */
package com.example.sb

import android.content.Context
import android.util.Log
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ViewsetingLoadProducts(
    private val scope: CoroutineScope,
    private val context: Context,
    private val snackbarHostState: SnackbarHostState,
    private val databaseUrl: MutableState<String>,
    private val products: MutableState<List<Product>>,
    private val isProductsLoaded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            if (databaseUrl.value.isBlank()) {
                snackbarHostState.showSnackbar("Будь ласка, введіть URL бази даних у налаштуваннях")
                return@launch
            }
            // A null result is the only failure signal this code checks.
            val jsonData = downloadProducts(databaseUrl.value)
            if (jsonData == null) {
                snackbarHostState.showSnackbar("Помилка завантаження товарів. Перевірте URL та підключення.")
                return@launch
            }
            saveProductsToFile(context, jsonData)
            // The list is read back from the saved file, not parsed from jsonData.
            products.value = loadProductsFromFile(context)
            isProductsLoaded.value = true
            snackbarHostState.showSnackbar("Товари завантажено та збережено")
            // showSnackbar suspends until the snackbar is dismissed, so this log runs afterwards.
            Log.d("Viewseting", "Кількість завантажених товарів: ${products.value.size}")
        }
    }
}
