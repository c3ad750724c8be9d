/*
 * Runs the whole app under Robolectric and drives the main screen through Compose test APIs. Each
 * test seeds products.json and settings.json with the app's own save functions before launching
 * MainActivity, since the screen reads them only on first composition. Downloads come from a local
 * HTTP server.
 */
package com.example.sb

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The third product has no code, so the code field leaves it without a value.
 */
private const val PRODUCTS = """[{"name":"Молоко","code":"1"},{"name":"Хліб","code":"2"},{"name":"Сир"}]"""

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * An empty rule, since each test launches and closes its own ActivityScenario, some twice.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val productsFile = File(context.filesDir, "products.json")

    /**
     * Writes only what is given, with settings of fixed company, agent and field name.
     */
    private fun start(products: String? = null, url: String? = null): ActivityScenario<MainActivity> {
        products?.let { saveProductsToFile(context, it) }
        url?.let { saveSettingsToFile(context, SettingsData("Фірма", "Іван", it, "name")) }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Matches a substring and fails the test after 20 seconds.
     */
    private fun waitFor(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Port 0 lets the system pick a free port, read back through address.port; only /products.json
     * has a handler.
     */
    private fun serve() = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/products.json") {
            it.sendResponseHeaders(200, 0)
            it.responseBody.use { out -> out.write(PRODUCTS.toByteArray()) }
        }
        start()
    }

    @Test fun settingsAreEditedSavedAndReadBack() {
        start(PRODUCTS).use {
            click("Редагувати")
            rule.onNodeWithText("Назва компанії").performTextInput("Фірма")
            rule.onNodeWithText("Ім'я агента").performTextInput("Іван")
            rule.onNodeWithText("URL бази даних").performTextInput("http://127.0.0.1/p")
            click("NAME")
            click("code")
            click("Зберегти")
            waitFor("Налаштування збережено")
            rule.onNodeWithText("Редагувати").assertExists()
        }
        // A second launch reads settings.json back, showing the save reached the file and not only
        // the screen's state.
        start().use {
            listOf("Компанія: Фірма", "Агент: Іван", "URL бази даних: http://127.0.0.1/p", "Поле товару: CODE")
                .forEach { rule.onNodeWithText(it).assertExists() }
        }
    }

    @Test fun productsAreDownloadedAndSaved() {
        val server = serve()
        start(url = "http://127.0.0.1:${server.address.port}/products.json").use {
            click("Завантажити товари")
            waitFor("Товари завантажено та збережено")
            // The body is saved exactly as received.
            assertEquals(PRODUCTS, productsFile.readText())
            click("Вибрати товари")
            rule.onNodeWithText("Хліб: 0").assertExists()
        }
        server.stop(0)
    }

    @Test fun productsErrorsKeepTheFile() {
        val server = serve()
        mapOf(
            "" to "Будь ласка, введіть URL бази даних у налаштуваннях",
            "http://127.0.0.1:${server.address.port}/missing.json" to "Помилка завантаження товарів."
        ).forEach { (url, message) ->
            start("[]", url).use {
                click("Завантажити товари")
                waitFor(message)
                // Both an empty URL and a 404 leave the seeded empty list untouched.
                assertEquals("[]", productsFile.readText())
            }
        }
        server.stop(0)
    }

    @Test fun bulkSelectionCountsTaps() {
        start(PRODUCTS).use {
            click("Вибрати товари")
            rule.onNodeWithText("Підтвердити вибір").assertIsNotEnabled()
            // МОЛ finds Молоко, so the search ignores case.
            rule.onNodeWithText("Пошук").performTextInput("МОЛ")
            rule.onNodeWithText("Хліб: 0").assertDoesNotExist()
            click("Молоко: 0")
            // The clear icon, the one button inside the search field.
            rule.onNode(hasClickAction() and hasAnyAncestor(hasSetTextAction())).performClick()
            click("Молоко: 1")
            click("Хліб: 0")
            // Молоко, tapped once before and once after clearing the search, reads 2.
            rule.onNodeWithText("Молоко: 2").assertExists()
            click("Підтвердити вибір")
            // After confirming, the dialog is gone, so its rows no longer show.
            rule.onNodeWithText("Хліб: 1").assertDoesNotExist()
        }
    }

    @Test fun invoiceOpensInPdfViewer() {
        start().use {
            click("Створити накладну")
            // With no products the invoice is refused.
            waitFor("Будь ласка, завантажте товари спочатку")
        }
        start(PRODUCTS).use {
            click("Створити накладну")
            // Products exist but none has a quantity above 0.
            waitFor("Немає товарів зі значенням у полі 'NAME'")
            click("Вибрати товари")
            click("Молоко: 0")
            click("Підтвердити вибір")
            val file = File(context.filesDir, "invoice.pdf")
            // Earlier message gone, clock stopped: made while the progress message shows, which then gives way.
            rule.mainClock.advanceTimeBy(4_000)
            rule.mainClock.autoAdvance = false
            click("Створити накладну")
            rule.waitUntil(20_000) { file.exists() }
            // Real sleeps let background work run while thirty steps of 100 ms move the paused
            // clock three seconds.
            repeat(30) { Thread.sleep(50); rule.mainClock.advanceTimeBy(100) }
            rule.onNodeWithText("Немає програми для відкриття PDF").assertExists()
            rule.mainClock.autoAdvance = true
            val viewer = ComponentName("viewer", "viewer.Pdf")
            // Registers a viewer activity for ACTION_VIEW of application/pdf, so the intent now
            // resolves.
            shadowOf(context.packageManager).apply {
                addActivityIfNotPresent(viewer)
                addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
                    addCategory(Intent.CATEGORY_DEFAULT)
                    addDataType("application/pdf")
                })
            }
            click("Створити накладну")
            waitFor("Накладна створена та відкривається")
            // Robolectric records started activities instead of launching them; this takes the
            // next recorded one.
            val intent = shadowOf(context).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("application/pdf", intent.type)
            // The authority is the package name plus .fileprovider, as generateInvoicePdf builds
            // it.
            assertEquals(FileProvider.getUriForFile(context, "com.example.sb.fileprovider", file), intent.data)
            // The file starts with the PDF signature.
            assertEquals("%PDF", file.readText().take(4))
        }
    }
}
