package com.example.sb

import androidx.compose.runtime.MutableState

/**
 * Updates the search query text as the user types.
 */
internal class SearchTextChange(
    private val searchText: MutableState<String>
) : (String) -> Unit {
    /**
     * Writing the state recomposes every reader, so the field shows each keystroke.
     */
    override fun invoke(value: String) {
        searchText.value = value
    }
}
