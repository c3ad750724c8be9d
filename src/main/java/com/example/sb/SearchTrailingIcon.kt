package com.example.sb

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Provides the trailing clear icon for the search field when text is present. Hidden when empty.
 */
internal class SearchTrailingIcon(
    private val keyboardController: SoftwareKeyboardController?,
    private val searchText: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // Reading the value here ties recomposition to the text, so the icon appears once text is
        // typed and disappears after clearing.
        if (searchText.value.length > 0) {
            // Keyed only on the controller, so a different searchText passed later is not
            // picked up.
            val clearAction = remember(keyboardController) {
                ClearSearchAction(
                    keyboardController = keyboardController,
                    searchText = searchText
                )
            }
            IconButton(onClick = clearAction) {
                Icon(imageVector = Icons.Default.Close, contentDescription = null)
            }
        }
    }
}
