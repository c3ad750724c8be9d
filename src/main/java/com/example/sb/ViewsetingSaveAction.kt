/*
 * Gathers the four current settings values into a SettingsData, writes it to a file, shows a
 * confirmation snackbar, and then leaves editing by clearing isEditingSettings.
 */
package com.example.sb

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ViewsetingSaveAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val companyName: MutableState<String>,
    private val agentName: MutableState<String>,
    private val databaseUrl: MutableState<String>,
    private val selectedProductDisplayField: MutableState<String>,
    private val snackbarHostState: SnackbarHostState,
    private val isEditingSettings: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The arguments are positional, so their order must match the SettingsData constructor.
        val updatedSettings = SettingsData(
            companyName.value,
            agentName.value,
            databaseUrl.value,
            selectedProductDisplayField.value
        )
        saveSettingsToFile(context, updatedSettings)
        // showSnackbar suspends, so it runs in a launched coroutine, and the flag below is cleared
        // without waiting for it.
        scope.launch { snackbarHostState.showSnackbar("Налаштування збережено") }
        isEditingSettings.value = false
    }
}
