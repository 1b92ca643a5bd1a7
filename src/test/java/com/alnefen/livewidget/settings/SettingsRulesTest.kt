/*
 * Robolectric tests for the validation rules of the settings screen: hex colour entry, saved-look
 * names and their limit, when Apply is enabled, and the low-contrast warning. Each test opens the
 * activity through the top-level helpers open, pick and saveLook, drives its views or dialogs, and
 * then reads the activity's palette, notes or stored looks.
 */
package com.alnefen.livewidget.settings

import android.graphics.Color
import android.widget.EditText
import android.widget.SeekBar
import app.widget.WidgetColors
import app.widget.WidgetPreset
import com.alnefen.livewidget.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest {
    @Test
    fun hexNeedsExactlySixDigitsWithOptionalHash() {
        val a = open().get()
        a.click(R.id.color_background_button)
        val d = dialog()
        val field = hex(d)
        listOf("#12345", "1234567", "#GGGGGG", "#1 2345").forEach {
            // Clearing the error first means each assertion sees the error set by this attempt,
            // not by the previous one.
            field.error = null
            field.setText(it)
            d.ok()
            // A rejected value keeps the dialog open so the user can correct it.
            assertTrue(it, d.isShowing)
            assertEquals(it, "Enter six hex digits, such as #FFFFFF", field.error)
            // The sliders keep the last valid colour while the text is invalid.
            assertEquals(listOf(5, 12, 24), listOf(R.id.color_red, R.id.color_green, R.id.color_blue)
                .map { id -> d.findViewById<SeekBar>(id)!!.progress })
        }
        // No invalid entry reached the palette, which still equals the defaults.
        assertEquals(WidgetColors(), a.palette)
        // A leading space, a missing hash and lowercase digits are all accepted, and the stored
        // colour gets full alpha: 0a0b0c becomes 0xFF0A0B0C.
        field.setText(" 0a0b0c")
        d.ok()
        assertFalse(d.isShowing)
        assertEquals(0xFF0A0B0C.toInt(), a.palette.background)
    }

    @Test
    fun lookNamesAreOneTo32CharactersAtMost20AndSameNameInAnyCaseReplaces() {
        // Eighteen stored looks leave room for two more before the limit of 20.
        looks().saveStyles((1..18).map { WidgetPreset("Look $it", "dark", WidgetColors(), 50) })
        val a = open().get()
        // Position 2 of the theme spinner is the xray theme, as the replaced look shows below.
        a.select(R.id.theme_spinner, 2)
        // A 33-character name is cut to 32 rather than rejected, and the look lands after the
        // eighteen existing ones at index 18.
        assertFalse(a.saveLook("b".repeat(33)).isShowing)
        assertEquals("b".repeat(32), looks().loadStyles()[18].name)
        assertFalse(a.saveLook("x").isShowing)
        assertTrue(a.presetNote.text.startsWith("20/20 saved looks"))
        // With 20 looks saved, a new name is refused and the dialog stays open with a naming
        // error.
        val full = a.saveLook("New")
        assertTrue(full.isShowing)
        assertTrue((shadowOf(full).view as EditText).error.startsWith("Enter a name"))
        full.dismiss()
        // A name matching an existing one in any case is not new, so it saves despite the limit
        // and replaces that look in place at index 0, taking the new name's case and the draft's
        // xray theme and leaving exactly one such name.
        assertFalse(a.saveLook("LOOK 1").isShowing)
        val saved = looks().loadStyles()
        assertEquals(20, saved.size)
        assertEquals(WidgetPreset("LOOK 1", "xray", WidgetColors(), 50), saved[0])
        assertEquals(1, saved.count { it.name.equals("look 1", ignoreCase = true) })
    }

    @Test
    fun applyIsEnabledOnlyWhileTheDraftDiffersFromTheSavedSettings() {
        val a = open().get()
        // Each pair changes one setting and then undoes it; undoing must disable Apply again, so
        // Apply follows the difference from the saved settings, not whether anything was touched.
        listOf<Pair<() -> Unit, () -> Unit>>(
            { a.select(R.id.currency_spinner, 2) } to { a.select(R.id.currency_spinner, 0) },
            { a.select(R.id.interval_spinner, 1) } to { a.select(R.id.interval_spinner, 0) },
            { a.select(R.id.theme_spinner, 3) } to { a.select(R.id.theme_spinner, 0) },
            { a.chart.isChecked = false } to { a.chart.isChecked = true },
            { a.intensity.progress = 51 } to { a.intensity.progress = 50 },
            { a.pick(R.id.color_accent_button, "#000000"); Unit } to { a.click(R.id.color_reset_button) },
            { a.pick(R.id.color_chart_button, "#78FFE0"); Unit } to { a.click(R.id.color_theme_defaults_button) },
        ).forEachIndexed { i, (change, revert) ->
            change()
            assertTrue("change $i", a.applyButton.isEnabled)
            revert()
            assertFalse("revert $i", a.applyButton.isEnabled)
            assertEquals("Your choices are saved for all widgets.", a.draftFeedback.text)
        }
    }

    @Test
    fun contrastWarningChecksTextAccentAndReadingsAgainstTheBackgroundAt4_5() {
        // #767676 on white is 4.54:1, #777777 is 4.48:1.
        prefs("alnefen_widget_settings").edit().putString("theme", "custom").putInt("color_background", Color.WHITE)
            .putInt("color_text", 0xFF767676.toInt()).putInt("color_accent", 0xFF767676.toInt()).commit()
        val a = open().get()
        val warns = { a.colorNote.text.startsWith("Low contrast") }
        // With text and accent just above 4.5:1, the screen opens with no warning.
        assertFalse(warns())
        // The chart colour is not checked: white on a white background still raises no warning.
        a.pick(R.id.color_chart_button, "#FFFFFF")
        assertFalse(warns())
        // Each remaining colour on its own drops below 4.5:1 at #777777 and clears the warning
        // when set back to #767676.
        listOf(R.id.color_text_button, R.id.color_accent_button, R.id.color_clock_button, R.id.color_price_button, R.id.color_network_button)
            .forEach {
                a.pick(it, "#777777")
                assertTrue(warns())
                a.pick(it, "#767676")
                assertFalse(warns())
            }
    }
}
