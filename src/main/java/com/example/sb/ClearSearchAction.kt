/*
 * Implements a zero-argument click handler that empties the shared search text, which removes
 * SearchTrailingIcon's clear button, then hides the software keyboard.
 */
package com.example.sb

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Clears the search query and hides the software keyboard.
 */
internal class ClearSearchAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val searchText: MutableState<String>
) : () -> Unit {
    override fun invoke() = clearSearchAndHide()

    private fun clearSearchAndHide() {
        searchText.value = ""
        // With a null controller, only the text is cleared.
        keyboardController?.hide()
    }
}
