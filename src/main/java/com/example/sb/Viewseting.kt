/*
 * Shows the main screen, which switches between a form for the settings and a read-only summary.
 * All state is held in values remembered here and shared with the button handlers. Settings and
 * products are read from their files once, on first composition, and each handler object gets the
 * same MutableState holders, so what it changes redraws the screen. The bulk selection dialog is
 * composed over the screen while isSelectingProducts is true.
 */
package com.example.sb

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

// The main screen: the settings and the buttons of the four jobs.
internal class Viewseting {
    @Composable
    operator fun invoke() {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        val snackbarHostState = remember { SnackbarHostState() }
        // Read once; afterwards the form and summary show the text states below, not this value.
        val settings = remember { loadSettingsFromFile(context) }
        val companyName = remember { mutableStateOf(settings.companyName) }
        val agentName = remember { mutableStateOf(settings.agentName) }
        val databaseUrl = remember { mutableStateOf(settings.databaseUrl) }
        val selectedProductDisplayField = remember { mutableStateOf(settings.selectedProductDisplayField) }
        val expanded = remember { mutableStateOf(false) }
        val isEditingSettings = remember { mutableStateOf(false) }
        val products = remember { mutableStateOf(loadProductsFromFile(context)) }
        // Starts true only if the saved file gave at least one product.
        val isProductsLoaded = remember { mutableStateOf(products.value.isNotEmpty()) }
        // Keyed on the list and the field, so the count is rebuilt after a pick or a field change.
        val productsWithValueCount = remember(products.value, selectedProductDisplayField.value) {
            mutableStateOf(countProductsWithFieldValue(products.value, selectedProductDisplayField.value))
        }
        val isSelectingProducts = remember { mutableStateOf(false) }
        Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
            Column(modifier = Modifier.padding(padding).padding(16.dp)) {
                // Form and summary read the same states, so the summary shows what was typed in
                // the form.
                if (isEditingSettings.value) {
                    OutlinedTextField(companyName.value, { companyName.value = it }, Modifier.fillMaxWidth(), label = { Text("Назва компанії") })
                    OutlinedTextField(agentName.value, { agentName.value = it }, Modifier.fillMaxWidth(), label = { Text("Ім'я агента") })
                    OutlinedTextField(databaseUrl.value, { databaseUrl.value = it }, Modifier.fillMaxWidth(), label = { Text("URL бази даних") })
                    ExposedDropdownMenuBox(expanded = expanded.value, onExpandedChange = { expanded.value = it }) {
                        // Every key found in any product, in first-seen order; with no products
                        // the menu has no options.
                        val displayFieldOptions = products.value.flatMap { it.fields.keys }.distinct()
                        with(ViewsetingDropdownBox(selectedProductDisplayField, expanded, displayFieldOptions)) { invoke() }
                    }
                    Button(onClick = ViewsetingSaveAction(context, scope, companyName, agentName, databaseUrl, selectedProductDisplayField, snackbarHostState, isEditingSettings)) {
                        Text("Зберегти")
                    }
                } else {
                    Text("Компанія: ${companyName.value}")
                    Text("Агент: ${agentName.value}")
                    Text("URL бази даних: ${databaseUrl.value}")
                    // Shown in capitals, so name appears as NAME.
                    Text("Поле товару: ${selectedProductDisplayField.value.uppercase()}")
                    Button(onClick = ViewsetingStartEditing(isEditingSettings)) { Text("Редагувати") }
                }
                Button(onClick = ViewsetingLoadProducts(scope, context, snackbarHostState, databaseUrl, products, isProductsLoaded)) {
                    Text("Завантажити товари")
                }
                Button(onClick = { isSelectingProducts.value = true }) { Text("Вибрати товари") }
                Button(onClick = ViewsetingSnackbarAction(scope, context, snackbarHostState, isProductsLoaded, productsWithValueCount, products, selectedProductDisplayField)) {
                    Text("Створити накладну")
                }
            }
        }
        // Leaving this branch drops the dialog and its selection. Merging matches by fields alone,
        // so the old quantity is ignored. Products not picked keep theirs, so picks from an
        // earlier opening remain.
        if (isSelectingProducts.value) {
            // Each picked product's quantity is set in the screen's list.
            BulkSelectionDialog(products.value, selectedProductDisplayField.value, { picked ->
                products.value = products.value.map { product -> picked.find { it.fields == product.fields } ?: product }
            }, { isSelectingProducts.value = false })()
        }
    }
}
