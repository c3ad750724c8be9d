/*
 * Keeps the four settings as one JSON object in settings.json in the app's files folder. Saving
 * overwrites the whole file. Loading gives empty texts and the field name when the file is
 * missing, and throws when the file is not JSON or lacks a key.
 */
package com.example.sb

import android.content.Context
import org.json.JSONObject
import java.io.File

data class SettingsData(
    val companyName: String,
    val agentName: String,
    val databaseUrl: String,
    val selectedProductDisplayField: String
)

private fun settingsFile(context: Context) = File(context.filesDir, "settings.json")

fun saveSettingsToFile(context: Context, settings: SettingsData) {
    val json = JSONObject()
        .put("companyName", settings.companyName)
        .put("agentName", settings.agentName)
        .put("databaseUrl", settings.databaseUrl)
        .put("selectedProductDisplayField", settings.selectedProductDisplayField)
    settingsFile(context).writeText(json.toString())
}

fun loadSettingsFromFile(context: Context): SettingsData {
    val file = settingsFile(context)
    if (!file.exists()) return SettingsData("", "", "", "name")
    val json = JSONObject(file.readText())
    return SettingsData(
        json.getString("companyName"),
        json.getString("agentName"),
        json.getString("databaseUrl"),
        json.getString("selectedProductDisplayField")
    )
}
