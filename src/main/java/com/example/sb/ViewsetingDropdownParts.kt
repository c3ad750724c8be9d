/*
 * Holds the small pieces of the settings form's field drop-down. They keep no state of their own
 * but read and set the screen's MutableState holders, so a picked option shows at once in the form
 * and the summary.
 */
package com.example.sb

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// The field is read-only: only a menu item changes it.
object ViewsetingFieldChange : (String) -> Unit {
    override fun invoke(value: String) {}
}

val ViewsetingFieldLabel: @Composable () -> Unit = { Text(text = "Поле товару") }

@Composable
fun ViewsetingTrailingIcon(expanded: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
}

@Composable
fun ViewsetingDropdownItemLabel(option: String) {
    Text(text = option)
}

class ViewsetingSelectionClick(
    private val option: String,
    private val selectedProductDisplayField: MutableState<String>,
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedProductDisplayField.value = option
        expanded.value = false
    }
}
