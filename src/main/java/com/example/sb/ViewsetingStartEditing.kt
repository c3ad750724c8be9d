/*
 * Sets the shared isEditingSettings flag to true whenever this no-argument callback is invoked.
 */
package com.example.sb

import androidx.compose.runtime.MutableState

class ViewsetingStartEditing(
    private val isEditingSettings: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isEditingSettings.value = true
    }
}
