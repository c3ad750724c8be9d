/*
 * Copies, not the list's own products, go to the callback in first-tap order, and onDismiss runs
 * only after it returns, so quantities are set before the dialog closes.
 */
package com.example.sb

import androidx.compose.runtime.snapshots.SnapshotStateList

// Hands each picked product, with its count as quantity, to the screen and closes the dialog.
internal class ConfirmSelectionAction(
    private val selectedList: SnapshotStateList<Pair<Product, Int>>,
    private val onProductsSelectedFn: (List<Product>) -> Unit,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onProductsSelectedFn(selectedList.map { (product, count) -> product.copy(quantity = count) })
        onDismiss()
    }
}
