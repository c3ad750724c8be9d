/*
 * Downloads the product list as JSON text, saves it unparsed in products.json in the app's files
 * folder and parses it back into Product values.
 */
package com.example.sb

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

// One object of the downloaded JSON array, its properties as text; quantity is the agent's pick.
data class Product(val fields: Map<String, String>, val quantity: Int = 0)

/**
 * Runs on the IO dispatcher; any status but 200, or any exception such as a malformed URL, gives
 * null.
 */
suspend fun downloadProducts(url: String): String? = withContext(Dispatchers.IO) {
    try {
        val connection = URL(url).openConnection() as HttpURLConnection
        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
            connection.inputStream.bufferedReader().use { it.readText() }
        } else null
    } catch (e: Exception) {
        Log.e("Viewseting", "Помилка завантаження: ${e.message}", e)
        null
    }
}

private fun productsFile(context: Context) = File(context.filesDir, "products.json")

fun saveProductsToFile(context: Context, json: String) {
    productsFile(context).writeText(json)
}

// A missing file, or text that is not a JSON array of objects, gives an empty list.
fun loadProductsFromFile(context: Context): List<Product> = try {
    val array = JSONArray(productsFile(context).readText())
    List(array.length()) { index ->
        val item = array.getJSONObject(index)
        // Each value is read as text, so numbers in the JSON become strings; a key absent from one
        // object is absent from its map.
        Product(item.keys().asSequence().associateWith { item.getString(it) })
    }
} catch (e: Exception) {
    emptyList()
}
