/*
 * Lets the agent count products by tapping rows in a dialog. The picks live in a list of product
 * and count pairs remembered inside the dialog, so they start empty each time it opens.
 * AddProductAction edits that list on each tap, and the list, its total and the search text go to
 * BulkSelectionContent.
 */
package com.example.sb

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

// BulkSelectionContent's row, then the products whose field value contains the search text.
internal class BulkSelectionDialog(
    private val products: List<Product>,
    private val selectedProductDisplayField: String,
    private val onProductsSelectedFn: (List<Product>) -> Unit,
    private val onDismiss: () -> Unit
) {
    @Composable
    operator fun invoke() {
        Dialog(onDismissRequest = onDismiss) {
            Surface {
                // A product appears at most once, in order of first tap, since AddProductAction
                // replaces its pair instead of adding another.
                val selectedList = remember { mutableStateListOf<Pair<Product, Int>>() }
                // Recomputed only when the list changes; Молоко tapped twice and Хліб once give 3.
                val totalSelectedCount = remember { derivedStateOf { selectedList.sumOf { it.second } } }
                val searchText = remember { mutableStateOf("") }
                Column {
                    BulkSelectionContent(onProductsSelectedFn, onDismiss, selectedList, totalSelectedCount, searchText, LocalSoftwareKeyboardController.current)()
                    val shown = products.filter {
                        // Products lacking the field are never listed; an empty search matches all
                        // others, as every text contains the empty string.
                        it.fields[selectedProductDisplayField]?.contains(searchText.value, ignoreCase = true) == true
                    }
                    LazyColumn {
                        items(shown) { product ->
                            val count = selectedList.find { it.first == product }?.second ?: 0
                            Text(
                                "${product.fields[selectedProductDisplayField]}: $count",
                                Modifier.fillMaxWidth().clickable(onClick = AddProductAction(selectedList, product)).padding(16.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}

internal class AddProductAction(
    private val selectedList: SnapshotStateList<Pair<Product, Int>>,
    private val product: Product
) : () -> Unit {
    override fun invoke() {
        val index = selectedList.indexOfFirst { it.first == product }
        // The first tap adds the pair with count 1; later taps replace it at the same index with
        // count plus one, so 1 becomes 2 and rows keep their order.
        if (index < 0) selectedList.add(product to 1) else selectedList[index] = product to selectedList[index].second + 1
    }
}
