/*
 * Shows a read-only text field anchored to an exposed dropdown menu of display-field options. The
 * current selection and the menu's open flag live in caller-owned MutableState, so the field, the
 * menu and the item click handlers all read and write the same state.
 */
package com.example.sb

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

class ViewsetingDropdownBox(
    private val selectedProductDisplayField: MutableState<String>,
    private val expanded: MutableState<Boolean>,
    private val displayFieldOptions: List<String>
) {
    /**
     * This is an extension on ExposedDropdownMenuBoxScope, so it can only be called inside an
     * ExposedDropdownMenuBox, which supplies menuAnchor and ExposedDropdownMenu.
     */
    @Composable
    operator fun ExposedDropdownMenuBoxScope.invoke() {
        // Only the display is uppercased, so a stored "name" shows as "NAME".
        OutlinedTextField(
            value = selectedProductDisplayField.value.uppercase(),
            onValueChange = ViewsetingFieldChange,
            readOnly = true,
            label = ViewsetingFieldLabel,
            trailingIcon = { ViewsetingTrailingIcon(expanded) },
            colors = ExposedDropdownMenuDefaults.textFieldColors(),
            modifier = Modifier.menuAnchor().fillMaxWidth()
        )
        // Visibility follows expanded.value, and dismissing the menu clears it.
        ExposedDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false }
        ) {
            // Items appear in list order, one per option, and an empty list gives an empty menu.
            displayFieldOptions.forEach { selectionOption ->
                DropdownMenuItem(
                    text = { ViewsetingDropdownItemLabel(selectionOption) },
                    onClick = ViewsetingSelectionClick(selectionOption, selectedProductDisplayField, expanded)
                )
            }
        }
    }
}
