/*
 * Robolectric tests that drive the settings activity end to end, from opening with saved settings
 * through applying, pinning, refreshing and rotation. The top-level helpers open the activity,
 * read and write the app's shared-preference files, and click, select or confirm dialogs; every
 * such action then idles the main looper so posted work runs before the next assertion. Tests seed
 * the preference files before open(), because the screen reads saved settings, cached readings and
 * refresh status when it starts. SettingsRulesTest reuses these helpers, so their names and
 * behaviour must stay stable.
 */
package com.alnefen.livewidget.settings

import android.app.AlertDialog
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.widget.RefreshStatusStore
import app.widget.WidgetColors
import app.widget.WidgetPreset
import app.widget.WidgetSettingsStore
import com.alnefen.livewidget.R
import com.alnefen.livewidget.SettingsActivity
import com.alnefen.livewidget.data.AlnefenNetworkData
import com.alnefen.livewidget.data.MarketData
import com.alnefen.livewidget.widget.AlnefenWidgetLargeProvider
import com.alnefen.livewidget.widget.AlnefenWidgetProvider
import com.google.gson.Gson
import host.DeviceNetwork
import host.FeedServer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

// Shared setup for the settings screen tests.
val app get() = RuntimeEnvironment.getApplication()
/**
 * Runs every task already queued on the main looper, such as spinner selection callbacks, without
 * advancing the clock.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()
/**
 * setup() takes the activity through create, start, resume and visible, so its views are laid out
 * and their listeners attached.
 */
fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup()
fun prefs(name: String) = app.getSharedPreferences(name, 0)
internal fun looks() = WidgetSettingsStore(app, 0)
/**
 * Returns the most recent dialog, so it must be called after the click that shows it.
 */
fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
fun toast() = ShadowToast.getTextOfLatestToast()
/**
 * Idling after the click lets handlers posted by the click finish before the caller asserts.
 */
fun SettingsActivity.click(id: Int) { findViewById<View>(id)!!.performClick(); idle() }
/**
 * Spinner selection reaches its listener through the looper, so the idle is what makes the new
 * choice take effect.
 */
fun SettingsActivity.select(id: Int, position: Int) { findViewById<Spinner>(id)!!.setSelection(position); idle() }
fun AlertDialog.ok() { getButton(BUTTON_POSITIVE).performClick(); idle() }
fun hex(d: AlertDialog) = d.findViewById<EditText>(R.id.color_hex)!!

/** Opens the picker of [button], types [value] and presses "Use color". */
fun SettingsActivity.pick(button: Int, value: String): AlertDialog {
    click(button)
    // The dialog is fetched after the click, and ok() leaves it open when the hex text is
    // rejected, which callers check with isShowing.
    return dialog().also { hex(it).setText(value); it.ok() }
}

/** Opens "Save this look", types [name] and presses "Save look". */
fun SettingsActivity.saveLook(name: String): AlertDialog {
    click(R.id.style_preset_save_button)
    // The dialog's custom view is the name field itself.
    return dialog().also { (shadowOf(it).view as EditText).setText(name); it.ok() }
}

/**
 * Cached readings are stored as JSON under the currency code, which is the key the screen reads
 * for that currency.
 */
fun cacheMarket(m: MarketData) = prefs("alnefen_market_cache").edit().putString(m.currency, Gson().toJson(m)).commit()
/**
 * The preview holds one rendered widget as its first child; a view missing from that layout gives
 * null, which tells the compact layout from the expanded one.
 */
fun SettingsActivity.preview(id: Int): TextView? = preview.getChildAt(0).findViewById(id)

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    // Captured once, so every seeded timestamp is a fixed offset from the start of the test.
    private val now = System.currentTimeMillis()

    @Test
    fun s1OpenShowsSavedSettingsReadingsAndCompactPreview() {
        prefs("alnefen_widget_settings").edit().putString("currency", "EUR").putLong("interval", 30)
            .putString("theme", "light").putInt("chart_intensity", 20).commit()
        // 330_000 ms is 5.5 minutes, so the price age prints as 5 or 6 depending on rounding and
        // elapsed time, hence [56] below; the network's 150_000 ms is 2.5 minutes, hence [23].
        cacheMarket(MarketData("EUR", 0.11, 3.2, now - 330_000, now - 330_000, "CoinGecko"))
        prefs("alnefen_widget_cache").edit().putString("cached_data", Gson().toJson(
            AlnefenNetworkData(blockHeight = 110_000_000, timestamp = now - 150_000, networkTimestamp = now - 150_000))).commit()
        // A complete refresh for the same currency makes the status read "Readings updated".
        prefs("alnefen_refresh_status").edit().putString("phase", "complete").putString("currency", "EUR").putLong("time", now).commit()
        DeviceNetwork.online(app)
        val a = open().get()
        // Saved EUR, 30 minutes and light each sit at position 1 of their spinners; the preview
        // starts on the compact size.
        assertEquals(listOf(1, 1, 1, 0), listOf(a.currency, a.interval, a.appearance, a.previewChoice).map { it.selectedItemPosition })
        assertTrue(a.chart.isChecked)
        assertEquals(20, a.intensity.progress)
        // The draft equals the saved settings on open, so there is nothing to apply.
        assertFalse(a.applyButton.isEnabled)
        val status = a.reading.text.toString()
        listOf("EUR · Readings updated\n", "EUR 0\\.1100 · 24h \\+3\\.20%\n", "\nCoinGecko\n", "Price age: [56] minutes\nNetwork age: [23] minutes")
            .forEach { assertTrue(status, Regex(it) in status) }
        assertEquals("EUR 0.1100", a.preview(R.id.price)!!.text.toString())
        assertNull(a.preview(R.id.bps_value))
        // Laid out as the compact widget is placed: 180 dp wide, 140 dp tall.
        assertEquals(a.dp(180) to a.dp(140), a.preview.getChildAt(0).layoutParams.run { width to height })
    }

    @Test
    fun s2ExpandedPreviewRendersTheLargeWidget() {
        val a = open().get()
        // Position 1 switches the preview to the expanded widget, whose block-rate and hashrate
        // fields show placeholders while nothing is cached.
        a.select(R.id.widget_size_spinner, 1)
        assertEquals("N/A", a.preview(R.id.hash_value)!!.text.toString())
        assertEquals("--", a.preview(R.id.bps_value)!!.text.toString())
    }

    @Test
    fun s3AppearanceRestylesTheScreen() {
        val a = open().get()
        // Only the custom theme at position 3 shows the colour controls; the dark theme at
        // position 0 shares its colours but hides them.
        listOf(
            1 to Triple(0xFFF1FBFA.toInt(), Color.rgb(9, 86, 91), View.GONE),
            2 to Triple(Color.BLACK, Color.WHITE, View.GONE),
            3 to Triple(0xFF050C18.toInt(), Color.rgb(120, 255, 224), View.VISIBLE),
            0 to Triple(0xFF050C18.toInt(), Color.rgb(120, 255, 224), View.GONE),
        ).forEach { (position, look) ->
            a.select(R.id.theme_spinner, position)
            assertEquals(look, Triple(a.window.statusBarColor, a.applyButton.currentTextColor, a.colorControls.visibility))
        }
    }

    @Test
    fun s4ColourPickerSetsColoursFromHexOrSliders() {
        val a = open().get()
        // The custom theme is chosen so that the colour buttons are shown.
        a.select(R.id.theme_spinner, 3)
        a.click(R.id.color_background_button)
        val d = dialog()
        assertEquals("Background color", shadowOf(d).title)
        // The picker opens on the current background colour.
        assertEquals("#050C18", hex(d).text.toString())
        hex(d).setText("#101010")
        val bars = listOf(R.id.color_red, R.id.color_green, R.id.color_blue).map { d.findViewById<SeekBar>(it)!! }
        // Typing a valid hex moves the sliders: 0x10 is 16 on each channel.
        assertEquals(listOf(16, 16, 16), bars.map { it.progress })
        // A DPAD right key raises blue by one key step, and the hex field follows the sliders.
        bars[2].onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        val blue = 16 + bars[2].keyProgressIncrement
        assertEquals("#1010%02X".format(blue), hex(d).text.toString())
        d.ok()
        assertFalse(d.isShowing)

        // Five digits are rejected, so the dialog stays open with the hex error.
        val text = a.pick(R.id.color_text_button, "#12345")
        assertTrue(text.isShowing)
        assertEquals("Enter six hex digits, such as #FFFFFF", hex(text).error)
        hex(text).setText("#F0F0F0")
        text.ok()
        a.pick(R.id.color_accent_button, "#FFFF00")
        assertEquals("Clock color", shadowOf(a.pick(R.id.color_clock_button, "#FFFF01")).title)
        a.pick(R.id.color_price_button, "#FFFF02")
        a.pick(R.id.color_chart_button, "#FFFF03")
        a.pick(R.id.color_network_button, "#FFFF04")
        // Each pick landed in its own slot, in the order background, text, accent, clock, price,
        // chart, network.
        assertEquals(WidgetColors(Color.rgb(16, 16, blue), 0xFFF0F0F0.toInt(), 0xFFFFFF00.toInt(),
            0xFFFFFF01.toInt(), 0xFFFFFF02.toInt(), 0xFFFFFF03.toInt(), 0xFFFFFF04.toInt()), a.palette)
        // Button labels show the role and the chosen colour as upper-case hex.
        assertEquals("Network stats · #FFFF04", a.findViewById<TextView>(R.id.color_network_button)!!.text)
        assertFalse(a.colorNote.text.startsWith("Low contrast"))
        // Dark grey text on the dark background falls below the contrast threshold.
        a.pick(R.id.color_text_button, "#202020")
        assertTrue(a.colorNote.text.startsWith("Low contrast"))
    }

    @Test
    fun s5ThemeDefaultsClearReadingColoursAndResetRestoresDefaults() {
        prefs("alnefen_widget_settings").edit().putString("theme", "custom").putInt("color_background", Color.BLUE)
            .putInt("color_text", Color.YELLOW).putInt("color_clock", Color.RED).putInt("color_network", Color.GREEN).commit()
        val a = open().get()
        a.click(R.id.color_theme_defaults_button)
        // Theme defaults keep the background and text but clear the clock and network colours.
        assertEquals(WidgetColors(Color.BLUE, Color.YELLOW), a.palette)
        // An unset clock colour shows the theme's colour on its button instead.
        assertEquals("Clock · #78FFE0", a.findViewById<TextView>(R.id.color_clock_button)!!.text)
        a.click(R.id.color_reset_button)
        // Reset returns every slot, background and text included, to the defaults.
        assertEquals(WidgetColors(), a.palette)
    }

    @Test
    fun s6SaveLookStoresTheDraftAndRejectsAnEmptyName() {
        val a = open().get()
        a.select(R.id.theme_spinner, 3)
        // A blank name counts as empty, so the dialog stays open with an error.
        val empty = a.saveLook("  ")
        assertTrue(empty.isShowing)
        assertTrue((shadowOf(empty).view as EditText).error.startsWith("Enter a name"))
        empty.dismiss()
        val d = a.saveLook("Mine")
        assertFalse(d.isShowing)
        // The saved look holds the draft: custom theme, default colours and intensity 50.
        assertEquals(listOf(WidgetPreset("Mine", "custom", WidgetColors(), 50)), looks().loadStyles())
        assertEquals("Look saved on this device", toast())
        assertTrue(a.presetNote.text.startsWith("1/20 saved looks"))
    }

    @Test
    fun s7LoadAndDeleteLooks() {
        val a = open().get()
        a.click(R.id.style_preset_load_button)
        // With nothing saved, load shows a toast and opens no dialog.
        assertEquals("Save a look first", toast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        val night = WidgetColors(Color.BLACK, Color.WHITE, Color.YELLOW, clock = Color.CYAN)
        looks().saveStyles(listOf(WidgetPreset("Night", "xray", night, 80), WidgetPreset("Day", "light", WidgetColors(), 10)))
        a.click(R.id.style_preset_load_button)
        // Choosing Night sets the xray theme at position 2, its palette and intensity 80.
        shadowOf(dialog()).clickOnItem(0)
        idle()
        assertEquals(Triple(2, night, 80), Triple(a.appearance.selectedItemPosition, a.palette, a.intensity.progress))
        assertEquals("Look loaded · Apply settings to use it", toast())
        // A loaded look only changes the draft; Apply is still needed to save it.
        assertTrue(a.applyButton.isEnabled)

        a.click(R.id.style_preset_delete_button)
        assertEquals(listOf("Night", "Day"), shadowOf(dialog()).items.map { it.toString() })
        shadowOf(dialog()).clickOnItem(1)
        idle()
        // Picking a look to delete asks for confirmation first, so both looks remain until OK.
        assertEquals("Delete Day?", shadowOf(dialog()).title)
        assertEquals(2, looks().loadStyles().size)
        dialog().ok()
        assertEquals(listOf("Night"), looks().loadStyles().map { it.name })
    }

    @Test
    fun s8ApplySavesRedrawsAndReschedules() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // A placed compact widget lets the test see that Apply redraws widgets already on the home
        // screen.
        val widget = widgets.createWidget(AlnefenWidgetProvider::class.java, R.layout.alnefen_widget_layout)
        val a = open().get()
        assertFalse(a.applyButton.isEnabled)
        a.select(R.id.currency_spinner, 1)
        a.select(R.id.interval_spinner, 2)
        a.chart.isChecked = false
        a.intensity.progress = 30
        assertTrue(a.applyButton.isEnabled)
        a.click(R.id.apply_button)
        // Apply writes exactly the draft; position 1 of the currency spinner is EUR.
        assertEquals(a.currentDraft(), WidgetSettingsStore(app, 1).loadPreferences())
        assertEquals("EUR", WidgetSettingsStore(app, 1).loadPreferences().currency)
        // No EUR price is cached, so the redrawn widget shows a placeholder.
        assertEquals("EUR --", widgets.getViewFor(widget).findViewById<TextView>(R.id.price).text.toString())
        val periodic = WorkManager.getInstance(app).works["alnefen_widget_update"]!!
        // Interval position 2 schedules the periodic update every 60 minutes.
        assertEquals(WorkInfo.State.ENQUEUED to 60 * 60_000L, periodic.state to (periodic.request as PeriodicWorkRequest).intervalMillis)
        assertEquals("Settings saved for all widgets", toast())
        assertFalse(a.applyButton.isEnabled)
    }

    @Test
    fun s9SaveAndAddPinsTheChosenSize() {
        val manager = AppWidgetManager.getInstance(app)
        shadowOf(manager).setRequestPinAppWidgetSupported(true)
        val a = open().get()
        a.select(R.id.currency_spinner, 2)
        a.select(R.id.interval_spinner, 1)
        // Pinning saves the draft first, so GBP and the 30-minute interval at position 1 are
        // stored and scheduled before the widget is added.
        a.click(R.id.pin_small_button)
        assertEquals("GBP", WidgetSettingsStore(app, 1).loadPreferences().currency)
        val periodic = WorkManager.getInstance(app).works["alnefen_widget_update"]!!
        assertEquals(WorkInfo.State.ENQUEUED to 30 * 60_000L, periodic.state to (periodic.request as PeriodicWorkRequest).intervalMillis)
        assertEquals(1, manager.getAppWidgetIds(ComponentName(app, AlnefenWidgetProvider::class.java)).size)
        assertEquals(0, manager.getAppWidgetIds(ComponentName(app, AlnefenWidgetLargeProvider::class.java)).size)
        a.click(R.id.pin_large_button)
        assertEquals(1, manager.getAppWidgetIds(ComponentName(app, AlnefenWidgetLargeProvider::class.java)).size)
        // Without pin support the button falls back to a toast with manual steps.
        shadowOf(manager).setRequestPinAppWidgetSupported(false)
        a.click(R.id.pin_small_button)
        assertEquals("Long-press your home screen → Widgets → Alnefen Live Widget", toast())
    }

    @Test
    fun s10RefreshQueuesTheWorkerAndTheButtonShowsItsStatus() {
        // The local feed server is started and cleared so the refresh reads known readings.
        FeedServer.start(); FeedServer.reset()
        DeviceNetwork.online(app)
        val a = open().get()
        a.click(R.id.background_refresh_button)
        // The one-off work has finished by the time the click returns, and its readings already
        // reach the status text.
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).works["alnefen_widget_initial_update"]!!.state)
        assertTrue(a.reading.text.toString(), a.reading.text.startsWith("USD · Readings updated\nUSD 0.1200"))
        assertEquals("Refresh saved settings", a.refreshButton.text)
        // A running status disables the button and changes its label; updateUi re-reads the stored
        // status.
        RefreshStatusStore(app).save("running", "USD")
        a.updateUi()
        assertFalse(a.refreshButton.isEnabled)
        assertEquals("Refreshing…", a.refreshButton.text)
    }

    @Test
    fun s11HelpTogglesAndLinksOpenTheirPages() {
        val a = open().get()
        val help = a.findViewById<View>(R.id.install_help)!!
        a.click(R.id.help_button)
        assertEquals(View.VISIBLE, help.visibility)
        a.click(R.id.help_button)
        assertEquals(View.GONE, help.visibility)
        // Each link opens its page with an ACTION_VIEW intent.
        listOf(R.id.releases_button to "https://maker.example/widget/releases", R.id.privacy_button to "https://maker.example/widget/privacy/")
            .forEach { (button, page) ->
                a.click(button)
                val started = shadowOf(app).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW to page, started.action to started.dataString)
            }
    }

    @Test
    fun s12RotationKeepsDraftUnsetColoursPreviewSizeAndHelp() {
        // A saved clock colour lets the test show that clearing it survives recreation.
        prefs("alnefen_widget_settings").edit().putInt("color_clock", Color.RED).commit()
        val controller = open()
        controller.get().run {
            select(R.id.currency_spinner, 2)
            select(R.id.theme_spinner, 3)
            click(R.id.color_theme_defaults_button)
            select(R.id.widget_size_spinner, 1)
            click(R.id.help_button)
        }
        // recreate() destroys and rebuilds the activity, so each value below must be restored from
        // the old instance rather than reread from the saved settings.
        val b = controller.recreate().get()
        assertEquals(2, b.currency.selectedItemPosition)
        // The clock stays unset although RED is still saved.
        assertNull(b.palette.clock)
        assertEquals(1, b.previewChoice.selectedItemPosition)
        assertNotNull(b.preview(R.id.bps_value))
        assertEquals(View.VISIBLE, b.colorControls.visibility)
        assertEquals(View.VISIBLE, b.findViewById<View>(R.id.install_help)!!.visibility)
        // The draft still differs from the saved settings, so Apply stays enabled.
        assertTrue(b.applyButton.isEnabled)
    }

    @Test
    fun s13ReadingsRerenderEachMinuteUntilPaused() {
        val controller = open()
        val a = controller.get()
        // Advances the main looper clock by a minute, running the screen's timed re-render.
        val minute = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)) }
        cacheMarket(MarketData("USD", 0.2, timestamp = now))
        // Writing the cache does not redraw by itself; the text changes only on the next minute
        // tick.
        assertFalse("USD 0.2000" in a.reading.text)
        minute()
        assertTrue("USD 0.2000" in a.reading.text)
        // Once paused, the minute ticks stop, so the newer 0.3 price is never shown.
        controller.pause()
        cacheMarket(MarketData("USD", 0.3, timestamp = now))
        minute(); minute()
        assertTrue("USD 0.2000" in a.reading.text)
    }
}
