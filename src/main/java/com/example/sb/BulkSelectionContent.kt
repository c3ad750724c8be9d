package com.example.sb

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Displays the confirm button and the product search field in a row.
 */
internal class BulkSelectionContent(
    private val onProductsSelectedFn: (List<Product>) -> Unit,
    private val onDismiss: () -> Unit,
    private val selectedList: SnapshotStateList<Pair<Product, Int>>,
    private val totalSelectedCount: State<Int>,
    private val searchText: MutableState<String>,
    private val keyboardController: SoftwareKeyboardController?
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp).fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Keyed on the two callbacks only; the action keeps the selectedList instance from the
            // first composition.
            val confirmAction = remember(onProductsSelectedFn, onDismiss) {
                ConfirmSelectionAction(
                    selectedList = selectedList,
                    onProductsSelectedFn = onProductsSelectedFn,
                    onDismiss = onDismiss
                )
            }
            // Disabled while the total is zero, so confirming an empty selection cannot happen;
            // the read recomposes this row when the count changes.
            Button(onClick = confirmAction, enabled = totalSelectedCount.value > 0) {
                Text(text = stringResource(id = R.string.confirm_selection))
            }
            Spacer(modifier = Modifier.width(8.dp))
            // No keys, so the handler is created once and keeps the first searchText.
            val searchTextChange = remember {
                SearchTextChange(searchText = searchText)
            }
            // weight(1f) gives the field the width left after the button and spacer. The icon
            // wrapper is rebuilt each recomposition, but its remembered clear action persists.
            // Reading the value here recomposes this row on every keystroke.
            OutlinedTextField(value = searchText.value, onValueChange = searchTextChange, modifier = Modifier.fillMaxWidth().weight(1f), singleLine = true, label = {
                    Text(
                        text = stringResource(id = R.string.search),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }, trailingIcon = { SearchTrailingIcon(keyboardController = keyboardController, searchText = searchText)() })
        }
    }
}
